/*
 * Response carrying the ResultInfo status fields plus a list of guide images.
 */
package com.renvaria.youqiuti.bean;

import java.util.List;

public class GuidePage extends ResultInfo{
        public List<ImageP> picList;
           /**
            * Non-static inner class, so each instance needs an enclosing GuidePage; url and num
            * start empty.
            */
           public class ImageP{
               public String url="";
               public String num="";
           }
}
