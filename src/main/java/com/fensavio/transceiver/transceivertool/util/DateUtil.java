/*
 * Formats the current moment as text using a caller-supplied SimpleDateFormat pattern, with one
 * named pattern kept in DatePattern.
 */
package com.fensavio.transceiver.transceivertool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public enum DatePattern{

        PATTERN2("yyyy-MM-dd HH:mm:ss");


        private String format;

        DatePattern(String format){
            this.format = format;
        }

        public String getFormat(){
            return format;
        }

    }


    public static  String getCurrentTime(String format){
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);

        return sdf.format(new Date());
    }

}
