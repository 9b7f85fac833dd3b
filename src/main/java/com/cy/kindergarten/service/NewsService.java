package com.cy.kindergarten.service;

import android.content.Context;

public interface NewsService {
	/**
	 * 点赞操作
	 * @param context 上下文
	 * @param isPraised 是否已赞
	 * @param praiseNum 赞的个数
	 * @param position 操作项的索引
	 * @param recordId 操作项的id
	 * */
	void clickPraise(Context context, String isPraised, String praiseNum, int position, String recordId);
	/**
	 * 删除操作
	 * @param context 上下文
	 * @param recordId 操作项的id
	 * @param reserved 预留字段，具体用途暂未知
	 * @param position 操作项的索引
	 * */
	void clickDelete(Context context, String reserved, String recordId, int position);
}
