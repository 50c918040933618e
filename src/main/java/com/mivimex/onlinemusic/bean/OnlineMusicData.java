/*
 * Plain fields that Gson fills by reflection, matching JSON keys to field names, which is why
 * thumb_url keeps its underscore. A page holds a list of tracks. Each track has an id, a name, a
 * duration, a cover with a thumbnail URL and a preview with a URL and a size. Only getters are
 * offered. Keys missing from the JSON leave objects null and numbers zero.
 */
package com.mivimex.onlinemusic.bean;

import java.util.List;

/**
 * One page of the online music catalogue, as Gson reads it.
 */
public class OnlineMusicData {
    /**
     * Null when the JSON has no tracks key, so callers must check it before iterating.
     */
    private List<TracksBean> tracks;

    public List<TracksBean> getTracks() {
        return tracks;
    }

    public static class TracksBean {
        private String id;
        private String name;
        private double duration;
        private CoverBean cover;
        private PreviewBean preview;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getDuration() {
            return duration;
        }

        public CoverBean getCover() {
            return cover;
        }

        public PreviewBean getPreview() {
            return preview;
        }

        public static class CoverBean {
            /**
             * Under Gson's default field naming this is read from the JSON key thumb_url.
             */
            private String thumb_url;

            public String getThumb_url() {
                return thumb_url;
            }
        }

        public static class PreviewBean {
            private String url;
            private long size;

            public String getUrl() {
                return url;
            }

            public long getSize() {
                return size;
            }
        }
    }
}
