/*
 * Orders files so that directories come before plain files and, within each group, sorts by name
 * ignoring case; the same File instance compares equal at once.
 */
package belroro.privenor.com.vodedit.xat_edit.lfilepickerlibrary.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        if (lhs == rhs) {
            return 0;
        } else {
            if (lhs.isDirectory() && rhs.isFile()) {
                return -1;
            } else if (lhs.isFile() && rhs.isDirectory()) {
                return 1;
            } else {
                // Any other pairing, such as two directories or two files, falls through to
                // case-insensitive name order, so "docs" sorts before "Music".
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }
}
