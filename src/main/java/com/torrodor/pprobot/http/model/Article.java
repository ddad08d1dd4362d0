/*
 * Plain data holder for an article. Its fields are boxed, so a value that was never set stays null
 * rather than 0, and nothing is derived or validated.
 */
package com.torrodor.pprobot.http.model;

/**
 * The text setters trim and keep null, so "  x " is stored as "x". The id, the integer fields and
 * createtime are stored exactly as passed.
 */
public class Article {
    private Long id;
    private String title;
    private Integer isBanner;
    private String picurl;
    private Integer status;
    private String descr;
    private String content;
    private String createtime;
    private Integer isDel;

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDescr() {
        return descr;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsBanner() {
        return isBanner;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public String getPicurl() {
        return picurl;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        // Trimming removes leading and trailing whitespace only, so line breaks inside the content
        // are kept.
        this.content = content == null ? null : content.trim();
    }

    /**
     * Unlike the other string setters, this one does not trim, so surrounding whitespace stays in
     * the stored value.
     */
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDescr(String descr) {
        // A description made only of blanks becomes the empty string, not null.
        this.descr = descr == null ? null : descr.trim();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsBanner(Integer isBanner) {
        this.isBanner = isBanner;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setPicurl(String picurl) {
        // Beyond trimming, the picture address is not checked for form.
        this.picurl = picurl == null ? null : picurl.trim();
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title == null ? null : title.trim();
    }
}
