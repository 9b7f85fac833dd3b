package com.cy.kindergarten.service;

import android.content.Context;

public interface ActivityService {
	/**
	 * 删除活动纪录
	 * @param context 上下文
	 * @param recordId 记录ID
	 * */
	void deleteActivityRecord(Context context, String recordId, int position);
}
