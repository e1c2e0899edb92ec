/*
 * Serializable model of one media library entry, either a folder or a downloadable file, built
 * from server data through its setters. Besides the getters and setters it has getIconResource.
 * That method derives a drawable from the extension of the file URL: it lowercases the extension
 * and checks it against several extension groups in turn. Any extension that matches no group gets
 * the plain file icon.
 */
package com.elrino.model;

import com.elrino.R;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * Media library entry: a folder (innerItemCount > 0) or a file that can be downloaded.
 */
public class Media implements Serializable {

    /**
     * Fixed so that serialized entries stay readable as long as the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Server id of the entry; parentId of the entries inside a folder refers to it.
     */
    private long id;
    /**
     * идентификатор папки, -1 для верхнего уровня
     */
    private long parentId;
    private String title;
    private String content;
    private String contentShort;
    private String thumbUrl;
    private String fileUrl;
    /**
     * Kept exactly as the server sends it; no code here reads it.
     */
    private int type;
    /**
     * Date of the entry, held as a Date rather than as the server's text.
     */
    private Date date;
    /**
     * число вложенных элементов папки
     */
    private int innerItemCount;
    /**
     * размер файла, как его прислал сервер
     */
    private String length;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentShort() {
        return contentShort;
    }

    public void setContentShort(String contentShort) {
        this.contentShort = contentShort;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getInnerItemCount() {
        return innerItemCount;
    }

    public void setInnerItemCount(int innerItemCount) {
        this.innerItemCount = innerItemCount;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    /**
     * Picks the icon by the file's extension, e.g. "report.pdf" gives media_file_pdf; an unknown
     * or missing extension gives the plain file icon.
     */
    public int getIconResource() {
        // The empty default falls through every check below to the plain file icon, which covers a
        // null URL and a URL without an extension.
        String extension = "";
        if (fileUrl != null && fileUrl.lastIndexOf('.') > fileUrl.lastIndexOf('/')) {
            extension = fileUrl.substring(fileUrl.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        }
        if (extension.equals("pdf")) {
            return R.drawable.media_file_pdf;
        } else if (extension.matches("docx?|rtf|odt")) {
            return R.drawable.media_file_ms_word;
        } else if (extension.matches("xlsx?|ods|csv")) {
            return R.drawable.media_file_ms_excel;
        } else if (extension.matches("pptx?|pps|odp")) {
            return R.drawable.media_file_ms_powerpoint;
        } else if (extension.matches("mp3|wav|ogg|m4a|aac|wma")) {
            return R.drawable.media_file_audio;
        } else if (extension.matches("mp4|avi|3gp|mov|mkv|wmv")) {
            return R.drawable.media_file_video;
        } else if (extension.matches("jpe?g|png|gif|bmp")) {
            return R.drawable.media_file_image;
        }
        // Covers unmatched extensions such as "zip" as well as the empty default.
        return R.drawable.file;
    }
}
