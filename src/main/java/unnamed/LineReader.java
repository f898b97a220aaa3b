/*
 * Reads a UTF-8 classpath resource into an array with one string per line. It makes two passes:
 * the first copies the characters without '\r' and counts the '\n' characters, which sizes the
 * array; the second splits the copy at each '\n'.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LineReader {
    /**
     * 根据路径读取文本文件，并返回每行内容组成的字符串数组。
     *
     * @param path 文本文件路径
     * @return 包含每行内容的字符串数组；若读取失败则返回null
     */
    public static String[] readLines(String path) {
        String[] lines = null;
        // 通过 Class 类获取资源流
        try {
            // A path starting with '/' is resolved from the classpath root.
            InputStream in = Class.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer content = new StringBuffer();
            // 计算文件行数（以换行符分割计数）
            int newlineCount = 0;
            int ch;
            while ((ch = reader.read()) != -1) {
                // Dropping '\r' makes files with CRLF line endings give the same lines as files
                // with LF endings.
                if (ch == '\r') { // 忽略回车符
                    continue;
                }
                if (ch == '\n') {
                    newlineCount++;
                }
                content.append((char) ch);
            }
            reader.close();
            // 总行数为换行符数量+1（文件最后一行可能无换行）
            lines = new String[newlineCount + 1];
            // 将内容按换行符分割存入数组
            StringBuffer lineBuffer = new StringBuffer();
            String contentStr = content.toString();
            char[] chars = contentStr.toCharArray();
            int lineIndex = 0;
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '\n') { // 遇到换行符
                    lines[lineIndex++] = lineBuffer.toString();
                    lineBuffer = new StringBuffer(); // 重置缓冲区
                } else {
                    lineBuffer.append(chars[i]);
                }
            }
            // 处理最后一行（无换行符时）
            lines[lineIndex] = lineBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // 读取失败时返回null
        }
        // Stays null only when an IOException was caught.
        return lines;
    }
}
