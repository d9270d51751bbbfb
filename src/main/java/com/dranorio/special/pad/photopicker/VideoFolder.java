/*
 * Groups videos under a folder with a name, path and cover video; two folders are equal when their
 * paths match ignoring case, otherwise identity decides.
 */
package com.dranorio.special.pad.photopicker;

import java.util.List;

public class VideoFolder {
    public String name;//文件夹的名称
    public String path;
    public List<Video> videos;//文件夹下面的视频

    public Video cover;//封面视频


    //相同路径的文件夹就认为是相同的文件夹
    @Override
    public boolean equals(Object o) {
        try {
            VideoFolder other = (VideoFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

}
