/*
 * Gson target for a GIPHY search answer: a data array of results, each with an id and an images
 * object holding two renditions that each carry a url. Gson maps JSON keys to fields by name and
 * no annotations rename them, so the field names must match the keys exactly.
 */
package com.mivimex.giphy.bean;

import java.util.List;

/**
 * A GIPHY search answer, as Gson reads it: the results and, for each, the renditions used.
 */
public class JsonData {
    /**
     * Stays null when the answer has no data key, and callers must allow for that.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        public ImagesBean getImages() {
            return images;
        }

        public static class ImagesBean {
            /**
             * A key absent from the answer leaves its field null, so getUrl callers must check for
             * null first.
             */
            private ImageBean downsized_medium;
            private ImageBean fixed_width_small_still;

            public ImageBean getDownsized_medium() {
                return downsized_medium;
            }

            public ImageBean getFixed_width_small_still() {
                return fixed_width_small_still;
            }
        }

        public static class ImageBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
