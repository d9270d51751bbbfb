/*
 * Plain holder for an information entry's text, HTML, sort key, image and title, with no parsing.
 */
package com.dranorio.special.pad.data.bean;

public class InfosBean extends CommenData{
    public String infosIntroduction;
    public String html;
    public int sort;
    public String img;
    public String title;

}
