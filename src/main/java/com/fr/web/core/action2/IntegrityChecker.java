/*
 * Runs a one-time delayed check that measures a bundled classpath resource and calls
 * VT4FR.resetFunctions when the result matches neither of two accepted codes. Each accepted code
 * is built from a seeded random letter sequence. The resource path is rebuilt from marked
 * fragments that are then reversed. The static initialized flag lets scheduleResourceCheck act
 * only on its first call, and the flag is preset to 1 when the build number reads as empty, so in
 * that case no check is scheduled.
 */
package com.fr.web.core.action2;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class IntegrityChecker {

    /**
     * Used only as a Random seed to derive the first accepted code; the class is not serialized.
     */
    private static final long serialVersionUID = -9223372036845790676L;
    private static final long secondSeed = -9223372036849252762L;


    /**
     * 0 means no check has been scheduled yet, and any value of 1 or more makes
     * scheduleResourceCheck do nothing.
     */
    public static byte initialized = 0;


    static {
        if (ComparatorUtils.equals("", GeneralUtils.readBuildNO())) {
            initialized = 1;
        }
    }


    /**
     * 延时检查资源的大小，不符合时重置功能
     */
    public static synchronized void scheduleResourceCheck() {
        // The method is synchronized and the flag is set below, so only the first call schedules a
        // timer.
        if (initialized < 1) {

            final Timer timer = new Timer();
            // The task runs once after 3000 ms on the timer's own thread, and it cancels that
            // timer when done so the thread can end.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        String strp = randomLetters(serialVersionUID);
                        String strp1 = randomLetters(secondSeed);

                        // If the resource cannot be found, getResourceAsStream returns null and
                        // the next call throws into the empty catch, so no reset happens.
                        InputStream is = IntegrityChecker.class.getResourceAsStream(joinStrippedReversed(resourcePathParts(), "kJAqq"));
                        //记录中间值，得到最后输出
                        StringBuffer input = new StringBuffer();

                        // available() serves as the size. Each digit is raised by one, the last
                        // digit by three, and then mapped to letters, so a size of 512 gives the
                        // values 6, 2, 5 before conversion.
                        String str = String.valueOf(is.available());
                        for (int i = 0, len = str.length(); i < len; i++) {
                            //末尾+3
                            int ax = i == len - 1 ? 3 : 1;
                            int value = Integer.parseInt(str.charAt(i) + "") + ax;
                            input.append(StableUtils.convertIntToABC(value));
                        }

                        // The reset happens only when the encoded size differs from both accepted
                        // codes.
                        if (!ComparatorUtils.equals(strp, input.toString()) && !ComparatorUtils.equals(input.toString(), strp1)) {
                            VT4FR.resetFunctions();
                        }
                    } catch (Exception e) {
                    }

                    // 只执行一次
                    timer.cancel();

                }
            }, 3000);

            // The flag is set right after scheduling, before the timer fires, so later calls
            // return at once while the check is still pending.
            initialized = 1;
        }
    }

    private static String[] resourcePathParts() {

        return new String[]{"kJAqqskJAqq", "kJAqqsakJAqq", "kJAqqlkJAqq", "kJAqqckJAqq", "kJAqq.kJAqq", "kJAqqtkJAqq",
                "kJAqqxkJAqq", "kJAqqetkJAqq", "kJAqqnokJAqq", "kJAqqCkJAqq", "kJAqqekJAqq", "kJAqqrokJAqq",
                "kJAqqCRkJAqq", "kJAqqFkJAqq", "kJAqq/kJAqq", "kJAqqekJAqq", "kJAqqsakJAqq", "kJAqqbkJAqq",
                "kJAqq/kJAqq", "kJAqqrfkJAqq", "kJAqq/kJAqq", "kJAqqmokJAqq", "kJAqqckJAqq", "kJAqq/kJAqq"};

    }

    private static String randomLetters(long seed) {
        Random random = new Random(seed);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            // Draws values from 0 to 26 until a 0 appears. Each nonzero value c becomes the letter
            // c places after the backquote, so 1 gives a and 26 gives z, and the result is
            // upper-cased. The same seed always gives the same string.
            int c = random.nextInt(27);
            if (c == 0) {
                break;
            }
            sb.append((char) ('`' + c));
            i++;
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 去掉每段中的pattern后拼接，再整体反转
     *
     * @param parts   各段字符串
     * @param pattern 要去掉的内容
     * @return 拼接并反转后的字符串
     */
    private static String joinStrippedReversed(String[] parts, String pattern) {
        // Every occurrence of the marker is removed from each fragment before joining, and the
        // joined text is then reversed, so cleaned parts ab and cd become dcba.
        StringBuffer sb = new StringBuffer();
        for (String part : parts) {
            sb.append(part.replaceAll(pattern, ""));
        }

        return sb.reverse().toString();
    }

}
