/*
 * Input filter that caps edited text at 250 UTF-8 bytes. filter measures the incoming text, the
 * current text and the replaced range in bytes, and works out how many bytes may still go in. It
 * then accepts the input unchanged (null), rejects it (empty string) or cuts it with
 * truncateToBytes. truncateToBytes counts the byte kinds within the first limit bytes of the
 * encoded text and turns them into a character count. Several of the reject and cut paths show a
 * no-more-input toast, which is created once and reused.
 */
package com.almero.filemanager;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class Utf8ByteLengthFilter implements InputFilter {
  
  private Context context;
  private Toast toast;
  /**
   * Written by endsInPartialChar and read by truncateToBytes right after that call returns.
   */
  private int multiByteCount = 0;
  private int singleByteCount = 0;
  
  public Utf8ByteLengthFilter(Context context) {
    this.context = context;
  }
  
  /**
   * Returns the UTF-8 encoded length of the whole text, or 0 for empty text; "a한" gives 1 + 3 = 4.
   */
  public static int utf8ByteLength(CharSequence text) {
    int count = 0;
    int len = text.length();
    if (len > 0) {
      if (0 < len) {
        try {
          count += text.subSequence(0, len)
            .toString().getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
    return count;
  }

  private void showToast(String str) {
    // Creates the toast on first use and afterwards only replaces its text, so repeated messages
    // reuse one toast.
    if (toast == null)
      toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
    if (toast != null) {
      toast.setText(str);
      toast.show();
    }
  }
  
  /**
   * Counts bytes with the high bit set (negative as Java bytes) and ASCII bytes among the first
   * len bytes, and leaves both counts in the fields. It returns true when the high-bit count is
   * odd and the last counted byte has its high bit set. For the three bytes of "한", len 2 gives a
   * count of 2 and false, and len 1 gives 1 and true. len must not exceed bytes.length;
   * truncateToBytes calls it only when the limit is at most the encoded length.
   */
  private boolean endsInPartialChar(byte[] bytes, int len) {
    boolean result = false;
    multiByteCount = 0;
    singleByteCount = 0;
    for (int i = 0; i < len; i++) {
      if (bytes[i] < 0)
        multiByteCount++;
      else
        singleByteCount++;
    }
    if (multiByteCount % 2 != 0)
      if ((bytes[len-1] & 0x80) == 0x80)
        result = true;
    return result;
  }

  /**
   * Returns src unchanged when it is under byteLimit, and empty text when byteLimit is not
   * positive. Example: "abc한" (6 bytes) with limit 4 has 3 single bytes and 1 multi-byte byte; the
   * count is odd, so it keeps 3 + 1/3 = 3 chars, giving "abc".
   */
  public CharSequence truncateToBytes(CharSequence src, int byteLimit) {
    int len = src.length();
    // Starts empty, which is what a non-positive limit or empty input returns.
    CharSequence dest = new SpannableStringBuilder("");
    int bytesAccepted = 0;
    if (byteLimit > 0) {
      if (bytesAccepted < byteLimit) {
        if (0 < len) {
          try {
            bytesAccepted += src.subSequence(0, len)
              .toString().getBytes("utf-8").length;
            byte[] source = null;
            // Only text strictly under the limit is returned as is. Text exactly at the limit
            // falls through and is cut by the count: "abc" with limit 3 has 3 single bytes, so all
            // 3 chars are kept.
            if (byteLimit > bytesAccepted)
              return src;
            else {
              source = src.subSequence(0, len)
                   .toString().getBytes("utf-8");
              // Both branches compute the same length: ASCII bytes plus high-bit bytes divided by
              // 3, capped at the source length. For "한글" with limit 4, all 4 counted bytes have
              // the high bit set, so it keeps 0 + 4/3 = 1 char, "한".
              if (endsInPartialChar(source, byteLimit)) {
                dest = src.subSequence(0, (src.length() <
                  (singleByteCount + multiByteCount / 3)) ?
                  src.length() : (singleByteCount +
                    multiByteCount / 3));
              } else {
                dest = src.subSequence(0, (src.length() <
                      (singleByteCount + multiByteCount / 3)) ?
                  src.length() : (singleByteCount +
                    multiByteCount / 3));
              }
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return dest;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    int keep;
    int srcByteLen = utf8ByteLength(source);
    int destByteLen = utf8ByteLength(dest);
    // Bytes of the range being replaced, 0 for a pure insertion. The range counts as freed only
    // when it is at least 2 bytes; with 250 bytes present and one ASCII char replaced, keep is 250
    // - 250 = 0.
    int deleteByteLen= utf8ByteLength(dest.subSequence(dstart, dend));
    // The text is limited to 250 UTF-8 bytes
    if (deleteByteLen >= 2)
      keep = 250 - (destByteLen - deleteByteLen);
    else
      keep = 250 - destByteLen;
    CharSequence result;
    if (keep <= 0) {
      // Text already at 250 bytes, replaced by a source longer than the replaced range: the source
      // is cut to the size of the replaced range.
      if(destByteLen == 250 && deleteByteLen > 0 &&
            srcByteLen > deleteByteLen) {
        result = truncateToBytes(source, deleteByteLen);
      } else if (deleteByteLen > 0) {
        // Any other replacement with no room left is accepted unchanged.
        result = null;
      } else {
        // A pure insertion with no room is rejected; the toast appears only when there was input
        // to drop.
        if (srcByteLen > 0)
          showToast(context.getString(R.string.no_more_input));
        result = "";
      }
    } else if (keep >= srcByteLen) {
      // The source fits when keep covers its bytes; with 240 bytes present and a 5-byte insertion,
      // keep is 10.
      result = null; // Keep original
    } else if (keep == 1 &&
          (srcByteLen - deleteByteLen) == 0) {
      // With one byte left, a source no longer in bytes than the replaced range is accepted
      // unchanged.
      result = null; // Keep original
    } else if (keep == 1 && srcByteLen == 2) {
      // With one byte left, a 2-byte source cannot fit and is rejected.
      showToast(context.getString(R.string.no_more_input));
      result = "";
    } else {
      // For a replaced range of 2 bytes or more, keep grows by the largest part of that range that
      // still fits within 250, with destByteLen now counting only the text that stays. With 250
      // bytes present, a 3-byte range and a 5-byte source, keep is 3, the sums 253, 252 and 251
      // all exceed 250, and keep stays 3.
      if (deleteByteLen >= 2) {
        destByteLen = destByteLen - deleteByteLen;
        while (deleteByteLen > 0) {
          if (deleteByteLen + keep + destByteLen <= 250) {
            keep += deleteByteLen;   
            break;
          }
          deleteByteLen--;
        }
      }
      // Warns when the result reaches the limit, then cuts the source to keep bytes.
      if (destByteLen + keep >= 250)
        showToast(context.getString(R.string.no_more_input));
      result = truncateToBytes(source, keep);
    }
    return result;
  }
}
