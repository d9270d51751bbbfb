/*
 * Line-based text file helpers. readLine returns each line of a file and writeLine appends one
 * line, so lines written by writeLine come back as one list entry each, as long as the content
 * holds no line breaks of its own.
 */
package com.dranorio.special.pad.sync;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 *
 * 读写文件txt
 *
 */
public class FileUtil {

    public static ArrayList<String> readLine(File sourceFile) {
        ArrayList<String> datas = new ArrayList<String>();
        // A missing file gives an empty list, and a read error gives the lines read so far, since
        // exceptions are swallowed.
        if (sourceFile.exists()) {
            FileReader reader = null;
            BufferedReader br = null;
            String line = null;
            try {
                reader = new FileReader(sourceFile);
                br = new BufferedReader(reader);
                // readLine drops the line ending, including the \r\n that writeLine adds.
                while ((line = br.readLine()) != null) {
                    datas.add(line);
                }
            } catch (Exception e) {
            } finally {
                try {
                    br.close();
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return datas;
    }

    public static void writeLine(String content, File targetFile) {
        // Null or empty content writes nothing, not even a blank line.
        if (!TextUtils.isEmpty(content)) {
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
            }
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // true opens the file in append mode, so earlier lines are kept.
                fw = new FileWriter(targetFile, true);
                bw = new BufferedWriter(fw);
                bw.write(content + "\r\n");
            } catch (Exception e) {
                System.out.println(e);
            } finally {
                try {
                    bw.close();
                    fw.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }
}
