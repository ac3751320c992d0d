package com.evtaza.connectworld.gift.model;

import java.util.List;

/** The gift panel: tabs of gifts. */
public class GiftModel {
    public List<Tab> tabs;

    public static class Tab {
        public String name;
        public List<CategoryItem> items;

        /** One gift. animation: whether it plays full screen, as animationType "lotty" or "svga". */
        public static class CategoryItem {
            public String id;
            public String name;
            public String image;
            public String price;
            public Boolean animation;
            public String animationType;
            public String animation_file;

            public Boolean getAnimation() {
                return animation;
            }

            public String getAnimationType() {
                return animationType;
            }

            public String getAnimation_file() {
                return animation_file;
            }
        }
    }
}
