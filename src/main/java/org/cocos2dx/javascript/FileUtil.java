/*
 * Deletes single files or whole directory trees. deleteDirectory walks depth-first: it removes
 * each child file through deleteFile and each subdirectory by calling itself, then removes the
 * emptied directory. The first failure stops the walk and is returned as false, so a failed run
 * can leave a partly emptied tree.
 */
package org.cocos2dx.javascript;

import java.io.File;

public class FileUtil {

    // 删除单个文件
    // @param filePath 被删除文件的路径
    // @return 单个文件删除成功返回true，否则返回false
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // 路径为文件且存在则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    // 删除目录(文件夹)以及目录下的文件
    //@param filePath 被删除目录的文件路径
    // 目录删除成功返回true,目录不存在返回false,目录删除失败返回false
    public static boolean deleteDirectory(String filePath) {
        //如果filePath不以文件分隔符结尾,自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        //如果dir对应的文件不存在,或者不是一个目录,则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();

        // Each child goes to deleteFile or back into this method, depending on its type. A false
        // from either ends the loop and keeps this directory.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        // This point is reached with flag true only when every child was removed. File.delete will
        // not remove a non-empty directory, so the children must go first.
        if (!flag) return false;

        //删除当前目录
        if (dirFile.delete()) {

            return true;
        } else {
            return false; }
    }}
