/*
 * Builds a list of organization numbers from a classpath text file with one integer per line, then
 * removes each number listed in a second classpath file and returns the rest. Both files are
 * opened through openResource, so a missing file becomes an IOException that is caught here.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TianxiaoOrgNumber {
    private static final Logger log = LoggerFactory.getLogger(TianxiaoOrgNumber.class);

    public static List<Integer> getOrgNumbers() {
        // The leading slash makes both names absolute from the classpath root, not relative to
        // this class's package.
        String path = "/";
        List<Integer> orgNumbers = new ArrayList<>();
        String file = path + "template/orgNumbers.txt";
        String file1 = path + "template/orgNumberTest.txt";

        BufferedReader br = null;
        BufferedReader br1 = null;
        try {
            br = new BufferedReader(new InputStreamReader(openResource(file)));
            String numberStr = "";
            while ((numberStr = br.readLine()) != null) {
                // A blank or non-numeric line throws NumberFormatException, which the IOException
                // handler does not catch.
                orgNumbers.add(Integer.parseInt(numberStr));
            }
            br1 = new BufferedReader(new InputStreamReader(openResource(file1)));
            String numberStr1 = "";
            while ((numberStr1 = br1.readLine()) != null) {
                Integer number = Integer.parseInt(numberStr1);
                if (orgNumbers.contains(number)) {

                }
                // number is an Integer, so this calls remove(Object): it drops only the first
                // equal entry, e.g. [5, 7, 5] minus 5 gives [7, 5], and does nothing when the
                // number is absent.
                orgNumbers.remove(number);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br1 != null) {
                try {
                    br1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return orgNumbers;
    }

    private static InputStream openResource(String name) throws IOException {
        InputStream in = TianxiaoOrgNumber.class.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }

    public static void main(String[] args) {
        getOrgNumbers();
    }

}
