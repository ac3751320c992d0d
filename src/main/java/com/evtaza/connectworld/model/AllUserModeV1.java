/*
 * A plain holder of a user's fields as public strings, used through the inner UsersBean; the outer
 * class holds nothing itself.
 */
package com.evtaza.connectworld.model;

/** A user as the profile and gift dialogs show it. */
public class AllUserModeV1 {

    public static class UsersBean {
        /**
         * Every value is text, including age, level, call_rate and energy, so any arithmetic on
         * them needs parsing first.
         */
        public String user_id;
        public String name;
        public String profile_image;
        public String age;
        public String level;
        public String device_token;
        public String call_rate;
        public String language;
        public String location;
        public String user_type;
        public String energy;

        /**
         * Leaves every field null.
         */
        public UsersBean() {
        }

        /**
         * Sets every field but energy, which stays null.
         */
        public UsersBean(String user_id, String name, String profile_image, String age, String level,
                         String device_token, String call_rate, String language, String location,
                         String user_type) {
            this.user_id = user_id;
            this.name = name;
            this.profile_image = profile_image;
            this.age = age;
            this.level = level;
            this.device_token = device_token;
            this.call_rate = call_rate;
            this.language = language;
            this.location = location;
            this.user_type = user_type;
        }

        public UsersBean(String user_id, String name, String profile_image, String age, String level,
                         String device_token, String call_rate, String language, String location,
                         String user_type, String energy) {
            // Delegates the ten shared fields to the shorter constructor, then adds energy.
            this(user_id, name, profile_image, age, level, device_token, call_rate, language, location, user_type);
            this.energy = energy;
        }

        /**
         * Only these four fields have getters; the rest are read directly.
         */
        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getUser_type() {
            return user_type;
        }
    }
}
