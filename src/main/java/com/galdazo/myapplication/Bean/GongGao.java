/*
 * Holds one announcement as four strings (title, time, readed and content), set and read through
 * plain accessors, with toString for logging.
 */
package com.galdazo.myapplication.Bean;

/*
* 公告
* */

public class GongGao {
    private String title;
    private String time;
    private String readed;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Fields that were never set print as the word null, because string concatenation turns
        // null into "null".
        return "GongGao{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", readed='" + readed + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
