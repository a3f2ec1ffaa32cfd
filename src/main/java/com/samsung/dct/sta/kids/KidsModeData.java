/*
 * Holds kids-mode settings as public mutable fields with no behavior: a profile, a character, a
 * tutorial flag, parent-control settings, a PIN and a back-key flag. Each nested static class
 * gathers one record's fields and the defaults they get on construction.
 */
package com.samsung.dct.sta.kids;

public class KidsModeData {


    /**
     * The string properties start empty rather than null, while both ids start at zero.
     */
    public static class Character {
        public int _id;
        public int kids_id;
        public String torso_property = "";
        public String hat_property = "";
        public String shoes_property = "";
        public String color_property = "";
    }


    public static class Tutorial {
        public int _id = 1;
        public int kids_id = 1;
        public int is_enable_tutorial = 1;
    }


    public static class ParentControl {
        public int _id = 0;
        public int device_provision = 1;
        // profile_id
        public int curr_active_profile_id = 1;
    }

    /**
     * Only name and birthdate lack initializers, so they stay null until assigned.
     */
    public static class Profile {
        public int _id;
        public String name;
        public String photo = "";
        public int playtimer = 30;
        public int playtimer_weekend = 30;
        public int back_button = 0;
        public int storage_location = 0;
        public int parallax_effect = 0;
        public String device_owner_name = "";
        public String device_owner_birthday = "" ;
        public String user_creation_time = "1412656395699";
        public String character_birthday = "1412656395699";
        public String birthdate;
        public String profile_bg_color = "#7b5c46";
    }


    public String pinCode = "0000";
    /**
     * These four record fields start null, so a new instance holds no records until they are set.
     */
    public Profile userInfo;
    public Character buddyInfo;
    public Tutorial tutorialInfo;
    public ParentControl parentControlInfo;
    public boolean blockBackKey = false;
    /**
     * Starts null, unlike pinCode.
     */
    public String backupPasscode;

}
