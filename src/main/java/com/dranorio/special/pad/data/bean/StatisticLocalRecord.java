/*
 * Holds a local statistics record for a class and teacher with a time string; toString prints
 * every field.
 */
package com.dranorio.special.pad.data.bean;

public class StatisticLocalRecord extends CommenData{
    public int recordId = 0;
    public String classId = "";
    public String teacherId = "";
    public String localIime = "";

    /**
     * For recordId 3 and classId "c1", the output begins StatisticLocalRecord{recordId=3,
     * classId='c1'.
     */
    @Override
    public String toString() {
        return "StatisticLocalRecord{" +
                "recordId=" + recordId +
                ", classId='" + classId + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", localIime='" + localIime + '\'' +
                '}';
    }
}
