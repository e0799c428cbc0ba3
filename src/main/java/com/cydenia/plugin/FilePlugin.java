/*
 * Runs file-system actions named by a string, reading their arguments from JSON array text and
 * reporting each outcome through the callback context. Most actions check that the given path
 * exists and send STATUS_FAIL when it does not. Any exception thrown inside any branch falls
 * through to one catch, which sends STATUS_ERROR in place of the action's own reply. Unmatched
 * action names get STATUS_INVALID_ACTION. The class keeps no fields of its own, so calls share
 * nothing beyond the context set in init.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cydenia.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件管理插件。文件和文件夹的处理都在这里。
 */
public final class FilePlugin extends PluginBase {

	@Override
	public final void init(Context context) {
		super.init(context);
	}

	@Override
	public final void execute(String action, String param, CydeNiaCallbackContext callbackContext) {

		try {
			// param must be JSON array text. Malformed text, or a missing index in a later
			// getString or getBoolean call, throws and ends in STATUS_ERROR.
			JSONArray params = new JSONArray(param);

			if ("saveFile".equals(action)) {
				File file = new File(params.getString(0));
				String fileContent = params.getString(1);
				boolean append = params.getBoolean(2);
				// 完整的参数里有第4个参数表示可占用的手机存储空间大小，单位为千字节
				long availableSize = params.optLong(3, -1);
				// With no fourth element, optLong yields -1 and the quota check is skipped. An
				// explicit negative value skips it the same way.
				if (availableSize < 0) {
					// 保存文件
					FileUtils.writeFile(file, fileContent, append);
					callbackContext.sendResult(STATUS_OK);
				} else {
					// Converts kilobytes to bytes, so a quota of 2 becomes 2048.
					availableSize *= 1024;
					// When appending, the current file length counts toward the limit; when
					// overwriting, only the new content counts. For example, with an existing
					// 1500-byte file, appending 600 bytes against 2048 fails (2100 > 2048), but
					// overwriting with those 600 bytes passes. getBytes uses the platform default
					// charset, so multi-byte characters count by bytes. File.length() is 0 for a
					// file that does not exist yet.
					boolean pass = ((append && (file.length() + fileContent.getBytes().length <= availableSize)) || ((!append) && (fileContent
							.getBytes().length <= availableSize)));
					if (pass) {
						// 保存文件
						FileUtils.writeFile(file, fileContent, append);
						callbackContext.sendResult(STATUS_OK);
					} else {
						callbackContext.sendResult(STATUS_FAIL);
					}
				}
			} else if ("getFileContent".equals(action)) {
				// 读取文件内容
				File file = new File(params.getString(0));
				if (file.exists()) {
					callbackContext.sendCallbackText(OK, FileUtils.readFile(file));
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("getItemsInDir".equals(action)) {
				File file = new File(params.getString(0));
				// A path that exists but is a plain file is reported as STATUS_FAIL, not as an
				// empty list.
				if ((file.exists()) && file.isDirectory()) {
					// 获取文件夹中的文件列表
					String[] fileNames = file.list();
					// 放入array
					JSONArray items = new JSONArray();
					// list() can return null. In that case an empty array is sent, the same reply
					// as for an empty directory.
					if ((fileNames != null) && (fileNames.length > 0)) {
						for (String name : fileNames) {
							items.put(name);
						}
					}
					// 返回
					callbackContext.sendCallbackValue(OK, items);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("createDir".equals(action)) {

				File file = new File(params.getString(0));
				// The result of mkdirs is not checked, so OK is sent whenever no exception occurs,
				// including when the path already exists.
				if (!file.exists()) {// 文件夹不存在时
					file.mkdirs();// 创建文件夹
				}
				callbackContext.sendResult(STATUS_OK);
			} else if ("isFileExist".equals(action) || "isDirExist".equals(action)) {
				// 可以检测列表
				if (params.length() == 1) {
					// 普通情况，只检测一项
					File file = new File(params.getString(0));
					// 直接将结果返回
					callbackContext.sendCallbackValue(OK, file.exists());
				} else {
					// 检测list内的文件和文件夹是否都存在。将结果以列表的形式返回。不存在即发送false
					JSONArray result = new JSONArray();

					// Each path is tested with exists() only, so isFileExist and isDirExist give
					// the same answers. The result keeps input order: for [a, b] with only b
					// present it is [false, true]. An empty argument array reaches this loop and
					// sends [].
					for (int i = 0; i < params.length(); i++) {
						File file = new File(params.getString(i));
						result.put(file.exists());
					}
					// 把结果发送回去
					callbackContext.sendCallbackValue(OK, result);
				}
			} else if ("renameFile".equals(action) || "renameDir".equals(action)) {
				// 重命名文件或文件夹
				File file = new File(params.getString(0));
				File target = new File(params.getString(1));
				// Short-circuiting means renameTo is tried only when the source exists and the
				// target does not, so an existing target is never replaced. A false return from
				// renameTo also sends STATUS_FAIL.
				if ((file.exists()) && (!target.exists()) && file.renameTo(target)) {
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("deleteFile".equals(action) || "deleteDir".equals(action)) {

				File file = new File(params.getString(0));
				if (file.exists()) {

					// Both delete action names use this same call, and its result is not checked
					// before OK is sent.
					FileUtils.delete(file);
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("isDir".equals(action)) {

				File file = new File(params.getString(0));
				if (file.exists()) {
					// A missing path gets STATUS_FAIL rather than false, so false always means an
					// existing non-directory.
					callbackContext.sendCallbackValue(OK, file.isDirectory());
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("getAppDir".equals(action)) {
				// Only type 1 requires mounted external storage. Any other value passes the check
				// and goes straight to FileUtils.getAppDir with the context.
				int storageType = params.getInt(0); // 1:外置存储
				// 确认要创建的目录的存储位置是否正确。
				boolean isStorageTypeOk = ((storageType != 1) || (Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())));
				if (isStorageTypeOk) {
					callbackContext.sendCallbackText(OK, FileUtils.getAppDir(storageType, mContext));
				} else {
					// 外部存储不可用
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("copyFile".equals(action)) {
				// 复制文件
				File sourceFile = new File(params.getString(0));
				File targetFile = new File(params.getString(1));
				// 路径必须存在
				if (sourceFile.exists()) {
					// Only the source is checked. What happens to an existing target is left to
					// FileUtils.copyFile.
					FileUtils.copyFile(sourceFile, targetFile);
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("copyDir".equals(action)) {
				// 复制文件夹
				File sourceDir = new File(params.getString(0));
				File targetDir = new File(params.getString(1));
				// 路径必须存在，且目标不能与源冲突
				if (sourceDir.exists() && (!FileUtils.isInvalidCopyTarget(sourceDir, targetDir))) {
					FileUtils.copyDir(sourceDir, targetDir);
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("getAttributesInFile".equals(action)) {
				// 获取文件属性
				File file = new File(params.getString(0));
				if (file.exists()) {
					// The attributes are sent as JSON text rather than as an object. lastModified
					// is in epoch milliseconds and length is in bytes.
					JSONObject attributes = new JSONObject();
					attributes.put("canRead", file.canRead());
					attributes.put("canWrite", file.canWrite());
					attributes.put("isHidden", file.isHidden());
					attributes.put("lastModified", file.lastModified());
					attributes.put("length", file.length());
					callbackContext.sendCallbackText(OK, attributes.toString());
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("updateFileModifyTime".equals(action)) {
				// 刷新文件的最后修改时间为当前时间
				File file = new File(params.getString(0));
				if (file.exists()) {
					// The boolean result of setLastModified is not checked.
					file.setLastModified(System.currentTimeMillis());
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("unZip".equals(action)) {
				// Argument 0 is the archive and argument 1 is the destination. Only the archive's
				// existence is checked.
				if (new File(params.getString(0)).exists()) {
					FileUtils.unzip(new File(params.getString(0)),
							new File(params.getString(1)));
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("replacePairTag".equals(action)) {
				File file = new File(params.getString(0));
				if (file.exists()) {
					String start = params.getString(1);
					String end = params.getString(2);
					String content = params.getString(3);
					// The lazy .*? stops at the nearest end tag, and every pair in the file is
					// replaced. For example, with start <a>, end </a> and content X, the text
					// <a>1</a><a>2</a> becomes <a>X</a><a>X</a>. quoteReplacement keeps any $ or \
					// in the content literal.
					String source = FileUtils.readFile(file);
					// The tags and the content are taken as they are written; the text between the tags may span lines.
					source = source.replaceAll("(?s)" + Pattern.quote(start) + ".*?" + Pattern.quote(end),
							Matcher.quoteReplacement(start + content + end));
					// The whole file is rewritten with the result (append is false).
					FileUtils.writeFile(file, source, false);
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("replaceHolder".equals(action)) {
				File file = new File(params.getString(0));
				if (file.exists()) {
					String target = params.getString(1);
					String replacement = params.getString(2);
					String source = FileUtils.readFile(file);
					// String.replace matches literally and replaces every occurrence. Text with no
					// match is written back unchanged.
					source = source.replace(target, replacement);
					FileUtils.writeFile(file, source, false);
					callbackContext.sendResult(STATUS_OK);
				} else {
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			// Failures from any branch land here, so a caller gets STATUS_ERROR instead of the
			// branch's usual OK or FAIL.
			callbackContext.sendResult(STATUS_ERROR);
		}
	}
}
