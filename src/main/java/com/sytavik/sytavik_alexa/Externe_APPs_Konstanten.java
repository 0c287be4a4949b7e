/*
 * Gathers the keys and codes the plugin uses when exchanging data with sytaVik: the intent extra
 * marker, string keys for Bundle entries, intent action strings, a notification channel ID and
 * number, and integer message what codes. None of these values are computed. Each one matters only
 * because the other side uses the same string or number, so changing one breaks that exchange
 * without any compile error.
 */
package com.sytavik.sytavik_alexa;

class Externe_APPs_Konstanten {

    static final String Kennung_Extras = "extern"; // Kennung extern als Identifykation für Intent Filter



    /**************************************************************************************
     * Bundle Element Extern :
     ***************************************************************************************/
    static final String BUNDEL_Service_Name                     = "Service_Name";
    static final String BUNDEL_Package_Name                     = "Package_Name";
    static final String BUNDEL_APP_Name                         = "APP_Name";           // Aplikations Name
    /**
     * The string that is actually sent is "Objekt_Wert_from_sytaVik", not the constant's name;
     * only that string has to match on both sides.
     */
    static final String BUNDEL_Objekt_Wert_nach_Extern_von_sytaVik = "Objekt_Wert_from_sytaVik";
    static final String BUNDEL_Objekt_finish_packageName        = "finish_packageName_to_sytaVik";    // packageName von sytaVik
    static final String BUNDEL_Element_ID                       = "Element_ID";         // einzigartige Elemente ID
    static final String BUNDEL_Logger_Level                     = "Logger_Level";
    static final String BUNDEL_Alexa_Type                       = "Alexa_Type";
    static final String BUNDEL_Alexa_Wert                       = "Alexa_Wert";
    /**
     * The key string is "Alexa_Adress" even though the constant name says Guppenadresse.
     */
    static final String BUNDEL_Alexa_Guppenadresse              = "Alexa_Adress";

    /**************************************************************************************
     * EXTERN /Device Link : Variable für intern das Object, um Zuordnen zu können.
     ***************************************************************************************/
    static final String  BUNDEL_Parameter                         = "Parameter";
    /**
     * The int 232 matches the number in the constant's name.
     */
    static final int OBJEKT_TYPE_DPT232                         = 232; // Alexa Live 5 Ziffern müssen reichen



    /**
     * These action strings use the sytavik_framework prefix, not this package's, and are matched
     * as exact strings.
     */
    public interface ACTION {
        String MAIN_ACTION              = "com.sytavik.sytavik_framework.action.main";
        String STOPFOREGROUND_ACTION    = "com.sytavik.sytavik_framework.action.stopforeground";
        String STARTFOREGROUND_ACTION   = "com.sytavik.sytavik_framework.action.startforeground";
        String ACTION_LOGOUT_LOGIN      = "com.sytavik.sytavik_framework.action.logout_login";
        /**
         * Unlike the other actions, this is a bare string with no package-style prefix, so it is
         * matched exactly as "StopService".
         */
        String STOP_Service = "StopService";
        String ACTION_COPY_LOGGER_FILES = "com.sytavik.sytavik_framework.action.copyLoggerFiles";
        String ACTION_SET_USER_NAME     = "com.sytavik.sytavik_framework.action.setUserName";
    }

    public interface NOTIFICATION_ID {
        String NOTIFICATION_Channel_ID = "sytaVik";
        /**
         * This int is its own constant; it is not derived from the channel ID string above it.
         */
        int NOTIFICATION_Channel_ID_integer = 209;
    }



    /**
     * Message what codes; each value must be unique and must match the code used by sytaVik.
     */
    static class WHAT_Extern {

        /**
         *  Timer Message aus sytaVik_Framework, extern weitergereicht
         */
        static final int WHAT__EXTERN________nach_EXTERN_Timer_ueberpruefen_APP_gestarte  = 1000;
        /**
         * Timer codes use 1000 to 1006 and 1023 to 1024, which do not overlap the 100 to 131 range
         * used for the sytaVik messages below.
         */
        static final int WHAT__EXTERN________nach_EXTERN_Timer_Watchdog_gesamt  = 1001;
        static final int WHAT__EXTERN________nach_EXTERN_Timer_Watchdog  = 1002;
        static final int WHAT__EXTERN________nach_EXTERN_Restart_Send_to_sytaVik  = 1003;
        static final int WHAT__EXTERN________nach_EXTERN_Restart_Timer_update  = 1004;
        static final int WHAT__EXTERN________nach_EXTERN_Timer_Notification  = 1005;
        static final int WHAT__EXTERN________nach_EXTERN_Timer_Finish_Teil2  = 1006;
        static final int WHAT__EXTERN________nach_Timer_an_Watchdog_anmelden  = 1023;
        static final int WHAT__EXTERN________nach_Timer_Check_Internet  = 1024;


        /**
         *  Messages to sytaVik
         */
        static final int WHAT__sytaVik_____nach_EXTERN_APP_beenden = 105;

        /**
         * The codes in this group are not in numeric order, so check the whole list for a free
         * value before adding one; the compiler does not catch a duplicate.
         */
        static final int WHAT__sytaVik_____nach_EXTERN_set_Parameter          = 100;
        static final int WHAT__sytaVik_____von__EXTERN_get_Parameter          = 102;
        static final int WHAT__sytaVik_____von__EXTERN_Watchdog               = 119;
        static final int WHAT__sytaVik_____nach_EXTERN_Watchdog               = 120;

        static final int WHAT__sytaVik_____von__EXTERN_no_License             = 123;

        // Es sind keine neuen Parameter angekomme, Daten an Alexa senden.
        static final int WHAT__sytaVik_____von__EXTERN_set_parameter_end      = 122;
        /**
         * 111 sits between the other codes, which start at 100 and run up to 131.
         */
        static final int WHAT__sytaVik_____nach_EXTERN_set_all_Parameter      = 111;

        static final int WHAT__sytaVik_____von__EXTERN_set_Logger_Level        = 126;
        static final int WHAT__sytaVik_____nach_EXTERN_set_Parameter_Alexa    = 127;
        static final int WHAT__sytaVik_____nach_EXTERN_set_ObjectValue        = 128;
        static final int WHAT__sytaVik_____von__EXTERN_set_ObjectValue        = 129;
        static final int WHAT__sytaVik_____nach_EXTERN_Alexa_Data_to_AMAZON   = 130;

        // Link beendet
        static final int WHAT__sytaVik_____nach_EXTERN_Finish_Plugin          = 131;

    }

    /**
     * -1 lies outside both positive what-code ranges in WHAT_Extern.
     */
    static final int KENNUNG_WatschDogAlexa = -1;


}
