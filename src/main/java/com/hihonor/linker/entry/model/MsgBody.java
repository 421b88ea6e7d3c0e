/*
 * Plain holder for a message body, with a nested Data part carrying content text, a title and a
 * list of picture strings. The outer class adds a scene id, a short link, a sign and a template.
 * PushMsgData holds one of these as its body.
 */
package com.hihonor.linker.entry.model;

import java.util.List;

public class MsgBody {

    private Data data;
    private String sceneId;
    private String shortLink;
    private String sign;
    private String template;

    public Data getData() {
        return data;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getShortLink() {
        return shortLink;
    }

    public String getSign() {
        return sign;
    }

    public String getTemplate() {
        return template;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Data is a non-static inner class, so creating one directly needs an enclosing MsgBody, as in
     * body.new Data().
     */
    public class Data {

        private String content;
        /**
         * pic has no default and stays null until setPic is called, so iterate only after a null
         * check.
         */
        private List<String> pic;
        private String title;

        public String getContent() {
            return content;
        }

        public List<String> getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
