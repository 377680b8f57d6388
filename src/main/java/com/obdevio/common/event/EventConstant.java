/*
 * Groups int event codes by module in nested classes, each with an EVENT_SOURCE_NAME string equal
 * to that class's simple name. Codes are unique only within one nested class: many classes reuse
 * 1, 2 and so on, so a code means nothing without its source name. Within WriteOperation the
 * values are not in declaration order and some numbers are skipped, so a new code must be checked
 * against every value already in that class, not just the one above it.
 */
package com.obdevio.common.event;

public class EventConstant {

	/**
	 * 操作模块的事件
	 */
	public static class WriteOperation {
		/**
		 * Identifies this source; every int below is unique only within this class and is read
		 * together with this string.
		 */
		public static final String EVENT_SOURCE_NAME = "WriteOperation";

		/**
		 * 发表心情
		 */
		public static final int EVENT_PUBLISH_MOOD = 1;

		/**
		 * 发表心情成功
		 */
		public static final int EVENT_PUBLISH_MOOD_SUCCESS = 2;

		/**
		 * 评论一个Feed
		 */
		public static final int EVENT_FEED_COMMENTED = 3;

		/**
		 * 评论单个Feed返回 参数0为String，表示feedId 参数1为int，表示成功还是失败
		 */
		public static final int EVENT_FEED_COMMENTED_RESULT = 4;

		/**
		 * 回复一个回复 参数0为int，表示type 参数1为String，表示feedId 参数2为String，表示replyKey
		 */
		public static final int EVENT_FEED_REPLIED = 5;

		/**
		 * 喜欢一个feed
		 */
		public static final int EVENT_FEED_LIKED = 6;

		/**
		 * 喜欢一个feed的结果 第一个参数为String,表示通知的通道id 第二个参数为bool,true代表成功，false代表失败
		 */
		public static final int EVENT_FEED_LIKE_RESULT = 7;

		/**
		 * 删除Feed 参数0为String，表示通道名种 参数1为String，表示通道名下唯一的一个id
		 */
		public static final int EVENT_FEED_DELTED = 8;

		/**
		 * 转发Feed 参数0为String，表示feed的id 参数1为String，表示发表的文字内容 参数2为String，
		 * 表示feed的所有者uin 参数3为String，表示feed的所有者douin 参数4为int，表示类型 参数5为Boolean,
		 * 是否链接为可点击连接
		 */
		public static final int EVENT_FEED_FORWARDED = 9;

		/**
		 * Declared beside EVENT_FEED_FORWARDED (9) but valued 39, higher than the constants that
		 * follow, so reading by position does not show which numbers are taken.
		 */
		public static final int EVENT_FEED_FORWARDED_RESULT = 39;

		/**
		 * 上传照片 参数0为String 相册ID 参数1为String 照片描述 参数2为String 照片地址
		 */
		public static final int EVENT_UPLOAD_PIC = 10;

		/**
		 * 上传相片成功
		 */
		public static final int EVENT_UPLOAD_PIC_SUCCESS = 11;

		/**
		 * 被动Feed评论
		 */
		public static final int EVENT_PASSIVE_FEED_COMMENTED = 12;

		/**
		 * 有任务移除 参数0为String, 获取唯一的数据Key
		 */
		public static final int EVENT_QUEUE_TASK_REMOVED = 13;

		/**
		 * 图片点赞
		 */
		public static final int EVENT_PIC_LIKED = 14;

		/**
		 * 删除评论 参数0为String , 评论ID
		 */
		public static final int EVENT_DELETE_COMMENT = 15;

		/**
		 * 删除二级回复 参数0为String , 评论ID
		 */
		public static final int EVENT_DELETE_REPLY = 16;

		/**
		 * 删除照片
		 */
		public static final int EVENT_PHOTO_DELTED = 17;

		/**
		 * With EVENT_PHOTO_DELTED at 17, the action and its success code take consecutive values,
		 * the same pairing as 1 and 2, 10 and 11, 21 and 22, and 24 and 25.
		 */
		public static final int EVENT_PHOTO_DELTED_SUCCESS = 18;

		/**
		 * 评论图片点赞
		 */
		public static final int EVENT_COMMENT_PIC_LIKED = 19;

		/**
		 * 回复Feed返回
		 */
		public static final int EVENT_FEED_REPLYED_RESULT = 20;

		/**
		 * 删除回复返回
		 */
		public static final int EVENT_DELETE_REPLY_RESULT = 41;

		/**
		 * 删除评论返回
		 */
		public static final int EVENT_DELETE_COMMENT_RESULT = 40;

		/**
		 * 发表说说
		 */
		public static final int EVENT_PUBLISH_MESSAGE = 21;

		/**
		 * 发表说说成功
		 */
		public static final int EVENT_PUBLISH_MESSAGE_SUCCESS = 22;

		/**
		 * 删除说说
		 */
		public static final int EVENT_MESSAGE_DELETED = 23;

		/**
		 * 上传照片到群
		 */
		public static final int EVENT_QUN_UPLOAD_PIC = 24;

		/**
		 * 上传照片到群成功
		 */
		public static final int EVENT_QUN_UPLOAD_PIC_SUCCESS = 25;

		/**
		 * 转发照片到群成功
		 */
		public static final int EVENT_QUN_QUOTE_PIC_SUCCESS = 28;

		/**
		 * 删除群照片成功
		 */
		public static final int EVENT_QUN_DELETE_PIC_SUCCESS = 29;

		/**
		 * 转发照片到群
		 */
		public static final int EVENT_QUN_QUOTE_PIC = 30;

		/**
		 * 删除群相册成功
		 */
		public static final int EVENT_QUN_DELETE_ALBUM_SUCCESS = 31;

		/**
		 * 删除相册成功
		 */
		public static final int EVENT_DELETE_ALBUM_SUCCESS = 34;

		/**
		 * 获取URL 信息
		 */
		public static final int EVENT_GET_URLINFO = 35;
		
		/**
		 * 删除自己的Feed
		 */
		public static final int EVENT_DELETE_MY_FEED = 36;
		
		/**
		 * 首页直接关注名人
		 */
		public static final int EVENT_ACTIVE_FEED_FOLLOW_FAMOUS = 37;
		
		/**
		 * 动态屏蔽
		 */
		public static final int EVENT_FEED_SHIELD = 38;
	}

	/**
	 * Feed reuses 1 and 2, which in WriteOperation mean publishing a mood, so the source name must
	 * be compared before the code.
	 */
	public static class Feed {
		public static final String EVENT_SOURCE_NAME = "Feed";

		/**
		 * Feed 有变化
		 */
		public static final int EVENT_FEED_CHANGE = 1;

		/**
		 * 发表Feed的时候，第一次马上显示用
		 */
		public static final int EVENT_FAKE_FEED_PUBLISH_MOOD = 2;

		/**
		 * 尝试占位封章过后的事件
		 */
		public static final int EVENT_FAKE_FEED_POST_SEAL = 5;

		/**
		 * 显示发表的照片
		 */
		public static final int EVENT_FAKE_FEED_UPLOAD_PHOTO = 7;

		/**
		 * 真正发表心情成功
		 */
		public static final int EVENT_PUBLISH_MOOD_REALDONE = 10;

		/**
		 * 第三方分享成功
		 */
		public static final int EVENT_DO_THIRD_PART_SHARE_SUCCESS = 14;

		/**
		 * 删除群相册
		 */
		public static final int EVENT_DELETE_QUN_ALBUM = 15;

		/**
		 * 更新个人资料卡
		 */
		public static final int EVENT_PERSONAL_CARD_CHANGE = 16;

		/**
		 * Feed leaves 3, 4, 6, 8, 9, 11 to 13 and 17 unassigned; 18 sits between 16 and 19.
		 */
		public static final int EVENT_BLOG_LIST_REFRESH = 18;

		/**
		 * 首页名人feed置顶
		 */
		public static final int EVENT_SET_FEED_TOP = 19;
	}

	/**
	 * Holds just two codes, 1 for adding and 2 for removing the favor state.
	 */
	public static class Favor {
		public static final String EVENT_SOURCE_NAME = "Favor";

		public static final int EVENT_FAVOR_STATE_ADD = 1;

		public static final int EVENT_FAVOR_STATE_DEL = 2;
	}

	/**
	 * Lbs codes are declared as 3, 2, 4, and none uses 1, so declaration order does not follow the
	 * numbers.
	 */
	public static class Lbs {
		public static final String EVENT_SOURCE_NAME = "Lbs";

		/**
		 * 批量获取Lbs信息 完成
		 */
		public static final int EVENT_GET_BATCH_GEO_FINISH = 3;

		/**
		 * 获取天气失败
		 */
		public static final int EVENT_WEATHER_UPDATE_FAILED = 2;

		/**
		 * 获取天气成功
		 */
		public static final int EVENT_WEATHER_UPDATED = 4;

	}

	/**
	 * Detail's EVENT_PERSONAL_CARD_CHANGE is 4 while Feed's constant of the same name is 16; they
	 * are separate codes under separate source names.
	 */
	public static class Detail {

		public static final String EVENT_SOURCE_NAME = "Detail";

		/**
		 * 大图页面，数据更新
		 */
		public static final int EVENT_DATA_CHANGE = 1;

		public static final int EVENT_DATA_DELETE = 2;

		/**
		 * Codes 1 to 4 in this class are consecutive with no gaps.
		 */
		public static final int EVENT_PHOTO_DELETE = 3;

		/**
		 * 个人资料被修改
		 */
		public static final int EVENT_PERSONAL_CARD_CHANGE = 4;

	}

	/**
	 * Face defines a single code, 1.
	 */
	public static class Face {
		public static final String EVENT_SOURCE_NAME = "Face";
		/**
		 * 打标签成功
		 */
		public static final int EVENT_MARK_FACE_SUCESS = 1;
	}

	/**
	 * Runtime codes run from 1 to 7 in declaration order with no gaps.
	 */
	public static class Runtime {

		public static final String EVENT_SOURCE_NAME = "Runtime";

		/**
		 * 登陆事件
		 */
		public static final int EVENT_LOGIN = 1;

		/**
		 * 登出事件
		 */
		public static final int EVENT_LOGOUT = 2;

		/**
		 * 预加载事件
		 */
		public static final int EVENT_PRELOAD = 3;

		/**
		 * 退出程序
		 */
		public static final int EVENT_EXIT_PROGRESS = 4;

		/**
		 * 移动到了前台
		 */
		public static final int EVENT_MOVE_FOREGROUND = 5;

		/**
		 * 移动到了后台
		 */
		public static final int EVENT_MOVE_BACKGROUND = 6;

		/**
		 * Activity 创建
		 */
		public static final int EVENT_ACTIVITY_CREATED = 7;
	}

	/**
	 * Vip defines a single code, 1.
	 */
	public static class Vip {
		public static final String EVENT_SOURCE_NAME = "Vip";
		public static final int EVENT_VIP_REMINDER_CHANGE = 1;
	}

	/**
	 * 个人相册
	 * 
	 */
	public static class QzoneAlbum {
		/**
		 * Codes 1 to 8 in this class are consecutive and follow declaration order.
		 */
		public static final String EVENT_SOURCE_NAME = "QzoneAlbum";
		/**
		 * 创建相册成功
		 */
		public static final int EVENT_CREATE_ALBUM_SUCCESS = 1;
		/**
		 * 编辑相册信息成功
		 */
		public static final int EVENT_EDIT_ALBUM_INFO_SUCCESS = 2;

		/**
		 * 个人相册照片缓存有变化
		 */
		public static final int EVENT_PERSONAL_PHOTO_LIST_CACHE_DATA_CHANGE = 3;

		/**
		 * 批量删除照片成功
		 */
		public static final int EVENT_DELETE_BATCH_PHOTO_SUCCESS = 4;

		/**
		 * 批量移动照片成功
		 */
		public static final int EVENT_MOVE_BATCH_PHOTO_SUCCESS = 5;

		/**
		 * Value 6 sits between the batch-move code at 5 and the photolist code at 7.
		 */
		public static final int EVENT_PERSONAL_PHOTO_LIST_FACE_DATA_CHANGE = 6;

		/**
		 * 移动或者删除了photolist
		 */
		public static final int EVENT_PHOTO_DELETED_PHOTOLIST = 7;

		/**
		 * 最近上传缓存更新
		 */
		public static final int EVENT_RECENT_LIST_CACHE_CHANGED = 8;
	}

	/**
	 * 本地相册
	 * 
	 */
	public static class Local {
		/**
		 * Local codes run from 1 to 4 with no gaps.
		 */
		public static final String EVENT_SOURCE_NAME = "Local";

		/**
		 * 删除图片
		 */
		public static final int EVENT_DEL_PHOTO = 1;

		/**
		 * 图片批量处理，修改选择状态后，刷新
		 */
		public static final int EVENT_MODIFY_SELECT_FLAG_PHOTO = 2;

		/**
		 * 本地相册列表更新
		 */
		public static final int EVENT_ALBUM_LIST_REFRESH = 3;

		/**
		 * 图片批量处理，GEO 信息更新
		 */
		public static final int EVENT_GEO_INFO_UPDATE = 4;
	}

	/**
	 * 群相册
	 * 
	 */
	public static class QunAlbum {
		/**
		 * QunAlbum codes run from 1 to 5; the constant names are used as they stand, including
		 * EVENT_ALBUME_LIST_DATA_CHANGE.
		 */
		public static final String EVENT_SOURCE_NAME = "QunAlbum";
		/**
		 * 相册列表数据发生变化
		 */
		public static final int EVENT_ALBUME_LIST_DATA_CHANGE = 1;

		/**
		 * 照片列表的数据发生变化
		 */
		public static final int EVENT_PHOTO_LIST_DATA_CHANGE = 2;

		/**
		 * 新建群相册成功
		 */
		public static final int EVENT_QUN_NEW_ALBUM = 3;

		/**
		 * 修改群相册成功
		 */
		public static final int EVENT_QUN_MODIFY_ALBUM_SUCCESS = 4;

		/**
		 * 群相册照片缓存有变化
		 */
		public static final int EVENT_QUN_PHOTO_LIST_CACHE_DATA_CHANGE = 5;

	}

	/**
	 * 视频
	 * 
	 */
	public static class QzoneVideo {
		/**
		 * QzoneVideo codes run from 1 to 17 in declaration order, the widest range of any source
		 * here after WriteOperation.
		 */
		public static final String EVENT_SOURCE_NAME = "QzoneVideo";

		/**
		 * 视频列表发生变化
		 */
		public static final int EVENT_VIDEO_LIST_CHANGE = 1;
		/**
		 * 删除小视频成功
		 */
		public static final int EVENT_DELETE_VIDEO_LIST_SUCCESS = 2;

		/**
		 * 创建了 camera
		 */
		public static final int EVENT_CREATE_CAMERA = 3;

		/**
		 * 设置 camera 参数
		 */
		public static final int EVENT_SET_CAMERA_PARAM = 4;

		/**
		 * 开始预览
		 */
		public static final int EVENT_START_PREVIEW = 5;

		/**
		 * 停止预览
		 */
		public static final int EVENT_STOP_PREVIEW = 6;

		/**
		 * 切换摄像头信息
		 */
		public static final int EVENT_SWITCH_CAMERA = 7;

		/**
		 * 修改 Camera 里面 flash 状态
		 */
		public static final int EVENT_MODIFY_FLASH_FLAG = 8;

		/**
		 * 处理每一帧
		 */
		public static final int EVENT_HANDLE_ONE_FRAME = 9;

		/**
		 * 预览信息
		 */
		public static final int EVENT_PREVIEW_DATA = 10;

		/**
		 * 对焦信息
		 */
		public static final int EVENT_FOCUS_MODE = 11;

		/**
		 * 初始化语音处理
		 */
		public static final int EVENT_AUDIO_INIT = 12;

		/**
		 * 打开语音采集
		 */
		public static final int EVENT_OPEN_MIC = 13;

		/**
		 * 开始录制
		 */
		public static final int EVENT_START_RECORD = 14;

		/**
		 * 停止录制
		 */
		public static final int EVENT_STOP_RECORD = 15;

		/**
		 * 处理录音
		 */
		public static final int EVENT_HANDLE_AUDIO = 16;

		/**
		 * tmmengine 初始化
		 */
		public static final int EVENT_TMMENGINE_INIT = 17;
	}

	/**
	 * Qboss defines a single code, 1.
	 */
	public static class Qboss {
		public static final String EVENT_SOURCE_NAME = "Qboss";
		/**
		 * 重新拉取广告的通知
		 */
		public static final int EVENT_PULL_ADV = 1;

	}

	/**
	 * Nine codes, 1 to 9, each a distinct value within this source.
	 */
	public static class Personalize {
		public static final String EVENT_SOURCE_NAME = "Personalize";
		public static final int EVENT_PERSONAL_SETTING_LIST_DATA_CHANGE = 1;
		public static final int EVENT_PERSONAL_SETTING_FACADE_CHANGE = 2;
		public static final int EVENT_PERSONAL_SETTING_CARD_CHANGE = 3;
		public static final int EVENT_PERSONAL_SETTING_AVATAR_REFRESH = 4;
		public static final int EVENT_PERSONAL_SETTING_OPEN_VIP_REFRESH = 5;
		public static final int EVENT_PERSONAL_SETTING_BANNER_CHANGE = 6;
		public static final int EVENT_PERSONAL_DOT_CHANGE = 7;
		public static final int EVENT_PERSONAL_COVER_INFO_UPDATE = 8;
		public static final int EVENT_PERSONAL_REFRESH_WIDGET = 9;
	}

	/**
	 * Codes 1 to 8; success, progress, failure and out-of-memory outcomes for adding each have
	 * their own value.
	 */
	public static class Paster {
		public static final String EVENT_SOURCE_NAME = "Paster";
		public static final int EVENT_ADD_PASTER = 1;
		public static final int EVENT_DOWNLOAD_PASTER_PROGRESS = 2;
		public static final int EVENT_DOWNLOAD_PASTER_FAILED = 3;
		public static final int EVENT_PASTER_PANEL_HIDE = 4;
		public static final int EVENT_PASTER_PANEL_SHOW = 5;
		public static final int EVENT_DELETE_VIEW_SHOW = 6;
		public static final int EVENT_DELETE_VIEW_HIDE = 7;
		public static final int EVENT_ADD_PASTER_OOM = 8;

	}

	/**
	 * Permission's EVENT_DELETE_PERSON_FEED (1) is a different source and code pair from
	 * WriteOperation's EVENT_DELETE_MY_FEED (36).
	 */
	public static class Permission {
		public static final String EVENT_SOURCE_NAME = "Permission";
		public static final int EVENT_DELETE_PERSON_FEED = 1;
		public static final int EVENT_FAMOUS_FOLLOW = 2;
		public static final int EVENT_FAMOUS_CANCEL_FOLLOW = 3;
	}
	
	/**
	 * Defines a source name but no codes, so no code under this source is named in this class.
	 */
	public static class PasterDownloader {
		public static final String EVENT_SOURCE_NAME = "PasterDownloader";
	}


	/**
	 * UGCPermission defines a single code, 1.
	 */
	public static class UGCPermission {
		public static final String EVENT_SOURCE_NAME = "UGCPermission";
		public static final int EVENT_UGC_PERMISSION_ADD_TAG = 1;
	}

	/**
	 * UnRead defines a single code, 1, for a change in the unread state.
	 */
	public static class UnRead {
		public static final String EVENT_SOURCE_NAME = "UnRead";
		public static final int EVENT_UNREAD_CHANGE = 1;
	}
}
