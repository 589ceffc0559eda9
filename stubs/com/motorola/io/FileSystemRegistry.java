// Stand-in for the Motorola file API's root registry: each sub-folder of the folder named by the
// system property fileconn.dir (default: the working directory) is a root, given as "name/".
package com.motorola.io;

import java.io.File;

public class FileSystemRegistry {
    public static String[] listRoots() {
        File[] folders = new File(System.getProperty("fileconn.dir", ".")).listFiles(File::isDirectory);
        String[] roots = new String[folders.length];
        for (int i = 0; i < roots.length; i++) {
            roots[i] = folders[i].getName() + "/";
        }
        return roots;
    }
}
