/*
 * Holds one video's path, name, time and duration, and treats two videos as equal when their paths
 * match ignoring case.
 */
package com.dranorio.special.pad.photopicker;

public class Video {
    public String path;
    public String name;
    public long time;
    public int duration; //视频的时长

    //相同路径下的视频就认为是相同的视频
    @Override
    public boolean equals(Object o) {
        try {
            Video other = (Video) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when the cast fails, so an argument that is not a Video falls back to
        // identity comparison.
        return super.equals(o);
    }

    public Video(String path, String name, long time, int duration) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.duration = duration;
    }
}
