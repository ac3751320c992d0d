/*
 * Holds a host's live node as public fields: the status text, an audience count, and the state of
 * a PK battle, with the opposing host's profile nested as OpponentUserDetail. Each field has a
 * plain getter and no logic or checks, so the class can be filled field by field by a mapper or by
 * hand. Any field left unset keeps its Java default, except pk_opponent_userid, which starts as
 * "0".
 */
package com.evtaza.connectworld.model;

/** A host's node under AppConstants.liveNodePath: status (a UserStatus name), audience and PK state. */
public class LiveDetailModel {
    public String status;
    /**
     * A long, so it starts at 0 until a value is set.
     */
    public long count;
    public String pk_current_id;
    /**
     * Starts as "0" rather than null, so a reader that never sets this field still leaves a
     * non-null id here.
     */
    public String pk_opponent_userid = "0";
    public long pk_end_time;
    /**
     * The two gift-coin totals are separate longs, one per side; comparing them is left to the
     * caller.
     */
    public long pk_myside_gift_coins;
    public long pk_opponent_gift_coins;
    public OpponentUserDetail pk_opponent_user_detail;

    public String getStatus() {
        return status;
    }

    public long getCount() {
        return count;
    }

    public String getPk_current_id() {
        return pk_current_id;
    }

    public String getPk_opponent_userid() {
        return pk_opponent_userid;
    }

    public long getPk_end_time() {
        return pk_end_time;
    }

    public long getPk_myside_gift_coins() {
        return pk_myside_gift_coins;
    }

    public long getPk_opponent_gift_coins() {
        return pk_opponent_gift_coins;
    }

    public OpponentUserDetail getPk_opponent_user_detail() {
        return pk_opponent_user_detail;
    }

    /** The other host of a PK (also a host's details in a PK request). */
    public static class OpponentUserDetail {
        public String user_id;
        public String name;
        /**
         * Age, energy, call_rate and level are kept as String, so any arithmetic on them needs
         * parsing first.
         */
        public String age;
        public String profile_image;
        public String device_token;
        public String language;
        public String location;
        public String energy;
        public String call_rate;
        public String level;
        public String status;
        public String user_type;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getProfile_image() {
            return profile_image;
        }

        public String getDevice_token() {
            return device_token;
        }

        public String getLanguage() {
            return language;
        }

        public String getLocation() {
            return location;
        }

        public String getEnergy() {
            return energy;
        }

        public String getCall_rate() {
            return call_rate;
        }

        public String getLevel() {
            return level;
        }

        public String getStatus() {
            return status;
        }

        public String getUser_type() {
            return user_type;
        }
    }
}
