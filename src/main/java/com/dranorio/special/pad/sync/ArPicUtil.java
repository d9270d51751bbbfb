/*
 * Moves image files from under the external storage root into a target folder, keeping each file's
 * path relative to that root and its modification time. It also saves a list of ArPicture objects
 * as one JSON array text file and reads a file back as a string. movePicFile2TargetDir walks
 * folders by recursion and moves one file per call. writeArray2File and readFromFile share only
 * the file format, so text written by one can be read back by the other. Errors are printed rather
 * than thrown.
 */
package com.dranorio.special.pad.sync;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class ArPicUtil {

    /**
     *
     * 把相册文件移动到一个文件夹下面，整理一下（如果此文件夹不存在的话，就创建文件夹）。
     *    --筛选条件就是如果是jpg,jpeg,png 后缀，就移动到目标文件夹下面（保留相对sdcard的路径），如果是文件夹，就进行递归操作，如果不是上面的，就什么也不做。
     *  -- 并且要设置lastModified字段为原文件的最后修改时间
     *
     * @param path  要被移动的文件路径，或者文件夹路径。
     * @param targetDir  目标路径的文件夹，为空时什么也不做, 同时如果没有对应的文件夹，就创建文件夹的。
     */
    public static void movePicFile2TargetDir(String path, String targetDir){

        // A null or empty target stops the call before any folder is created or any file is
        // touched.
        if(TextUtils.isEmpty(targetDir)){
            return;
        }

        // This is the storage root with a trailing separator, the text swapped out below to place
        // a source path under targetDir.
        String _inte = Environment.getExternalStorageDirectory()+ File.separator;

        File _tempF = new File(targetDir);
        // The folder is checked on every call, recursive ones included, so it exists even when no
        // image is found.
        if(!_tempF.exists()){
            _tempF.mkdirs();
        }

        File _filePath = new File(path);
        if(_filePath.exists()){

            if(_filePath.isDirectory()){
                File[] _childF = _filePath.listFiles();
                // listFiles returns null when the directory cannot be read: nothing to move there.
                for (File cf : _childF != null ? _childF : new File[0]) {
                    movePicFile2TargetDir(cf.getAbsolutePath(),targetDir);
                }
            }else{
                String _absPath = _filePath.getAbsolutePath();

                // The suffix test is case-sensitive, so names such as a.JPG or b.PNG stay where
                // they are.
                if(_absPath.endsWith(".jpg") || _absPath.endsWith(".jpeg") || _absPath.endsWith(".png")){ //只筛选图片文件。

                    // The time is read before the move so it can be put back on the moved file.
                    long _lastModified = _filePath.lastModified();

                    // With a root of /sdcard/ and targetDir /pics, /sdcard/DCIM/a.jpg becomes
                    // /pics/DCIM/a.jpg; String.replace swaps every occurrence of the root text,
                    // not only the leading one.
                    _absPath = _absPath.replace(_inte, targetDir+File.separator);

                    // This is the parent of the new path, here /pics/DCIM, made so that renameTo
                    // has a folder to land in.
                    File _fu = new File( _absPath.substring(0,_absPath.lastIndexOf(File.separator)) ); //文件夹，如果存在就直接往里面放，如果不存在，就创建文件夹。
                    if(!_fu.exists()){
                        _fu.mkdirs();
                    }

                    // renameTo moves rather than copies, so the source is gone on success; it
                    // returns false instead of throwing when the move fails.
                    boolean resault = _filePath.renameTo(new File(_absPath));

                    if(resault){
                        // 重新设置一下移动后文件的时间。
                        new File(_absPath).setLastModified(_lastModified);
                    }else{
                        System.out.println("移动到"+_absPath+"失败");
                    }
                }
            }
        }
    }


    /**
     *
     * 把pojo 【】插入到文件里面。
     *
     */
    public static void writeArray2File(List<ArPicture> beans, String path){

        // A null list or empty path writes nothing, while an empty list still writes the text [].
        if(beans == null || TextUtils.isEmpty(path)){
            return;
        }
        File _disFile = new File(path);
        // A missing file is created after its parent folders, and a failure in either step returns
        // without writing.
        if(!_disFile.exists()){
            /*
                文件不存在,要分两种，文件夹存在，文件夹不存在的。
             */
            if(!_disFile.getParentFile().exists()){ //文件夹不存在，就创建这个文件夹。
                System.out.println("目标文件所在的文件夹不存在，准备创建");
                if(!_disFile.getParentFile().mkdirs()){
                    System.out.println("创建文件夹失败");
                    return;
                }
            }

            try {
                _disFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建文件异常");
                return;
            }
        }

        // An existing directory at the path is reported and left as it is.
        if( _disFile.isDirectory()){
            System.out.println("目标文件为文件夹");

        }else{
            /*
                创建JSONArray， 把所有的对象都转换为JSONObject的对象，然后才加入到JSONArray里面，
                然后直接把JSONArray.toString写入到文件里面。
             */

            JSONArray _jsonArray = new JSONArray();

            for (ArPicture bean : beans) {
                _jsonArray.put(bean.toJsonObject());
            }

            try {
                // FileWriter without the append flag replaces earlier content, so the file holds
                // only this array.
                FileWriter _fw = new FileWriter(_disFile);
                BufferedWriter _bw = new BufferedWriter(_fw);
                _bw.write(_jsonArray.toString());
                _bw.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("数据写入异常");
            }

        }



    }

    /**
     *
     * 从文件path里面读取字符串。
     *
     */
    public static String readFromFile(String fp) {

        // Starting empty means a missing path, a directory or a read error gives an empty or
        // partly filled string, never null.
        StringBuffer _data = new StringBuffer("");

        File _file = new File(fp);
        if(!_file.exists() || !_file.isFile()){
            return _data.toString();
        }

        try {
            FileReader _reader = new FileReader(_file);
            int _byte = -1;
            // One character is read per call until end of file, decoded with FileReader's default
            // charset.
            while((_byte = _reader.read()) != -1 ) {
                _data.append((char)_byte);
            }
            _reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _data.toString();
    }


}
