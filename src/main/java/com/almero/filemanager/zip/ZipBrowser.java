/*
 * Turns a ZIP archive's entry names into an in-memory folder tree and lets a caller browse it. The
 * constructor fills dirEntries, mapping each folder key such as "/" or "/a/b/" to the names
 * directly inside it. A stack of keys marks the current folder: resetToRoot, enterDirectory and
 * goUp change it and return listItems for the new top, which wraps the children as sorted ZipItem
 * objects. extractEntry copies one entry into a cache folder, and countEntries hands counting to
 * ZipEntryCounter.
 */
package com.almero.filemanager.zip;

import a.a.a.a.a.a.ah;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import com.almero.filemanager.Global;
import com.almero.filemanager.search.engine.MediaScanner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ZipBrowser {
  private Global global;
  private ah zipFile;
  /**
   * Holds dirEntries keys from the root to the current folder; it starts empty, so resetToRoot
   * must run before listItems, currentPath or isAtRoot, whose peek would otherwise throw
   * EmptyStackException.
   */
  private final Stack pathStack = new Stack();
  /**
   * Read by ZipEntryCounter, hence package access. Keys start and end with the separator; values
   * list each child once, with folder names ending in the separator, plus an empty string inside
   * each folder that has its own directory entry.
   */
  final HashMap dirEntries = new HashMap();
  
  //--------------------------------------------
  //getEntries처리
  //--------------------------------------------
  public ZipBrowser(Global global, File fileSource) throws IOException {
    this.global = global;
    
    // extractEntry reopens the archive with the same charset and matches entries by name, so both
    // places must decode names alike.
    this.zipFile = new ah(fileSource, "EUC-KR");
    
    Enumeration enumeration = this.zipFile.getEntries();
    System.out.println("getEntries");

    while (enumeration.hasMoreElements()){
      ZipArchiveEntry entry = (ZipArchiveEntry)enumeration.nextElement();
      
      // Folder depth above the entry: 0 for "x.txt" or "d/", 1 for "a/b/", 2 for "a/b/c.txt".
      int iCharCount = countSeparators(entry.getName()); //'/'갯수
      
      String strParentKey = new String();
      String[] strList = entry.getName().split(File.separator);
      
      String strKey = new String();
      
      if(iCharCount == 0){
        strKey = File.separator;
      }
      else{
        // parentPath gives "a/b" for "a/b/c.txt" and "a" for the folder "a/b/", so the keys become
        // "/a/b/" and "/a/".
        strKey = File.separator + parentPath(entry.getName()) + File.separator;
      }
      
      List listAddChild;
      if(dirEntries.containsKey(strKey)){
        listAddChild = (List)dirEntries.get(strKey);
      }
      else{
        listAddChild = new ArrayList();
      }
      
      if(entry.getName().endsWith(File.separator) == true){
        strParentKey = strList[strList.length -1] + File.separator;
      }
      else{
        strParentKey = strList[strList.length -1];
      }
      
      if(listAddChild.contains(strParentKey) == false){
        listAddChild.add(strParentKey);
      }
      dirEntries.put(strKey, listAddChild);
      
      if(strList.length > 0){
        strParentKey = new String();
        
        String strDirKey = File.separator;
        
        int i, iMaxLevel;
        // A folder's loop runs one step past its own name and adds an empty string under its own
        // key; for "d/" it adds "d/" under "/" and "" under "/d/", so an empty folder still has a
        // key that listItems and countEntries find and skip over.
        if(entry.getName().endsWith(File.separator) == true){
          iMaxLevel = strList.length;
        }
        else{
          iMaxLevel = strList.length - 1;
        }
        
        for(i = 0; i <= iMaxLevel; i++){
          if(i < iMaxLevel){
            strParentKey = strList[i] + File.separator;
          }
          else if(i == iMaxLevel && entry.getName().endsWith(File.separator) == false){
            strParentKey = strList[i];
          }
          else if(i == iMaxLevel){
            strParentKey = "";
          }
                    
          List listChild;
          if(dirEntries.containsKey(strDirKey)){
            listChild = (List)dirEntries.get(strDirKey);
          }
          else{
            listChild = new ArrayList();
          }
          
          if(listChild.contains(strParentKey) == false){
            listChild.add(strParentKey);
            dirEntries.put(strDirKey, listChild);
          }
          
          strDirKey += strParentKey;
        }
      }
      
      
    }
  }
  
  //---------------------------------------
  //ZIP파일내 엔트리들의 깊이 계산
  //---------------------------------------
  private int countSeparators(String strEntry) {
      int iFrom = 0, iCount = 0;
      String strSlash = File.separator;
      
      while((iFrom = strEntry.indexOf(strSlash, iFrom)) > 0){
        iCount++;
        iFrom += strSlash.length();
      }
      
      if(strEntry.endsWith(File.separator) == true){
        iCount--;
      }
      return iCount;
  }
  
  //-------------------------------------------------------
  //최하위 폴더가 아닌 폴더명에 대하여 상위 폴더명을 만듦
  ///zip모달/xls모달/xls모달 --> /zip모달/xls모달
  //-------------------------------------------------------
  private String parentPath(String strEntry){
    String strRet, strTemp;
    
    strRet = new String();
    strTemp = new String();
    
    if(strEntry.endsWith(File.separator)){
      strTemp = strEntry.substring(0, strEntry.lastIndexOf(File.separator));
      strRet = strTemp.substring(0, strTemp.lastIndexOf(File.separator));
    }
    else{
      strRet = strEntry.substring(0, strEntry.lastIndexOf(File.separator));
    }
    
    return strRet;
  }

  //-------------------------------------------------------
  // ZIP파일내 특정파일을 복사(cache폴더)
  //-------------------------------------------------------
  public File extractEntry(File zipFile, ZipItem ze) throws IOException {
     String str_path = String.valueOf(global.getSearchEngine().getInternalRoot())+"/Android/data/"+global.getPackageName()+File.separator;

     FileInputStream in = new FileInputStream(zipFile);
     final int bufSize = 8192;
     byte[] inBuf = new byte[bufSize];
     ZipArchiveInputStream zipIn = new ZipArchiveInputStream(in, "EUC-KR", false);

     // Skip forward to the requested entry
     ZipArchiveEntry zipEntry;
     try {
       do {
         zipEntry = zipIn.getNextEntry();
       } while (zipEntry != null && !zipEntry.getName().equals(ze.getZipEntry().getName()));
     } catch (IOException e) {
       in.close();
       zipIn.close();
       throw e;
     }

     File targetFile = new File(str_path);
     // Clears what earlier calls left in the cache folder, handing each item to a MediaScanner
     // with true before deleting it.
     if (targetFile.exists() == true){
       //기존 cache파일 삭제
       File[] cList = targetFile.listFiles();
       if (cList != null) {
         for(File f : cList) {
           //삭제전 MediaScan
           MediaScanner delMedia = new MediaScanner(global, f.getAbsolutePath(), true);
           f.delete();
         }
       }
     }

     File outputFile = new File(str_path, ze.getName());
     String basePath = targetFile.getCanonicalPath() + File.separator;
     // Rejects names that resolve outside the cache folder, for example through "..", by comparing
     // canonical paths; the separator appended to basePath keeps a sibling folder whose name
     // merely begins with the cache folder's name from passing.
     if (!outputFile.getCanonicalPath().startsWith(basePath)) {
       in.close();
       zipIn.close();
       throw new IOException("Entry is outside of the target folder: " + ze.getName());
     }

     File parent = outputFile.getParentFile();
     if ( !parent.exists() && !parent.mkdirs() ) {
       in.close();
       zipIn.close();
       throw new IOException("Unable to create folder" + parent);
     }
     BufferedOutputStream outStream;
     try {
       outputFile.createNewFile();

       // Extract a specified entry
       outStream = new BufferedOutputStream( new FileOutputStream(outputFile) );
     } catch (IOException e) {
       in.close();
       zipIn.close();
       throw e;
     }
     try {
       // Reads at most 8192 bytes per call until read returns -1 at the end of the found entry.
       while (true) {
         int iIn = zipIn.read(inBuf);
         if ( iIn < 0 ) {
           break;
         }
         outStream.write(inBuf, 0, iIn);
       }
     } catch (IOException e) {
       in.close();
       outStream.close();
       zipIn.close();
       throw e;
     }
     in.close();
     outStream.close();
     zipIn.close();

     //----------------------------
     //mediascan
     //----------------------------
     MediaScanner addMedia = new MediaScanner(global, outputFile.getAbsolutePath(), false);

     return outputFile;
  }
  
  //-------------------------------------------------------
  //ROOT 경로 설정
  //-------------------------------------------------------
  public List resetToRoot() {
    pathStack.clear();
    pathStack.push(File.separator);
    return listItems();
  }
  
  //-------------------------------------------------------
  //zip모달 하위폴더를 현재경로로 설정
  //-------------------------------------------------------
  public List enterDirectory(String path) {
    pathStack.push(path);
    return listItems();
  }
  
  //-------------------------------------------------------
  //상위 경로로 이동
  //-------------------------------------------------------
  public List goUp() {
    if (pathStack.size() > 1) {
      pathStack.pop();
    }
    return listItems();
  }
  
  //-------------------------------------------------------
  // 내부 엔트리들의 개수계산
  //-------------------------------------------------------
  public int[] countEntries(String path){
    ZipEntryCounter counter = new ZipEntryCounter(this, path);
    return counter.getCounts();
  }

  //-------------------------------------------------------
  //현재 경로 반환
  //-------------------------------------------------------
  public String currentPath() {
    return (String)pathStack.peek();
  }
  
  //-------------------------------------------------------
  //root 경로인지 판별
  //-------------------------------------------------------
  public boolean isAtRoot() {
    return ((String)(pathStack.peek())).equals(File.separator);
  }
  
  //-------------------------------------------------------
  //아이템 리스트 반환
  //-------------------------------------------------------
  public List listItems() {
    
    String strTempPath = (String)pathStack.peek();
    
    //리스트 생성
    List listFromHash = (List)dirEntries.get(strTempPath);
    
    List retItems = new ArrayList();
    
    if (listFromHash != null) {
      for(Iterator it = listFromHash.iterator(); it.hasNext();){
        String strName = (String)it.next();
        
        if(strName != ""){
          String childFullPath = strTempPath + strName;
          
          ZipItem newItem = new ZipItem(strName);
          newItem.setPath(childFullPath);
          newItem.setZipEntry(zipFile.getEntry(childFullPath.substring(1, childFullPath.length())));
          
          System.out.print("ZipItem name:" + newItem.getName());
          if(newItem.getZipEntry() != null){
            System.out.println(", size:" + newItem.getZipEntry().getSize() + ", modified date:" + newItem.getZipEntry().getTime());
          }
          else{
            System.out.println("ZipEntry is NULL!");
          }
          retItems.add(newItem);
        }
      }
    }
    
    // The boolean setting selects ascending order and the int selects name, date, size or
    // extension as 0 to 3; any other value makes sort3 throw.
    ZipItemSorter.sort3(retItems, global.getAppSettings().isSortingOption2Default(), global.getAppSettings().getSortingOption1());
    return retItems;
  }
}
