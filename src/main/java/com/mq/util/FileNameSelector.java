/*
 * Filters directory listings down to file names ending with a dot followed by the given extension.
 */
package com.mq.util;

import java.io.File;
import java.io.FilenameFilter;

 public class FileNameSelector 
  implements FilenameFilter {
   String extension = ".";

   public FileNameSelector(String fileExtensionNoDot)
   {
     // Passing "txt" makes the suffix ".txt", so "a.txt" is accepted but "atxt" is not.
     this.extension += fileExtensionNoDot;
   }

   public boolean accept(File dir, String name)
   {
     return name.endsWith(this.extension);
   }
 }
