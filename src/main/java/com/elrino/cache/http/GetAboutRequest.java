/*
 * Fetches the text for one block and wraps the raw response body, unparsed, in an About. It then
 * records the new modified date, saves through the AboutDao method that the block selects, and
 * passes the About to the listener. It fetches without calling isNeedToUpdate. A null response
 * leaves the stored date and text as they were.
 */
package com.elrino.cache.http;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.AboutDao;
import com.elrino.model.About;

public class GetAboutRequest extends BaseRequest {
	/**
	 * Static, so all GetAboutRequest instances run one at a time, whatever block each one holds.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheAboutListener listener;
	private final Block block;

	public GetAboutRequest(Cache.CacheAboutListener listener, Block block) {
		this.listener = listener;
		this.block = block;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(block);

			// Make API Call and store the raw response
			final String aboutUrl = "http://data.example/api/getDataForBlock.php?id=" + block.getValue()
					+ getHttpRequestLocale();
			final String responseString = runRequest(aboutUrl);

			if (responseString != null) {

				About about = new About();
				about.setText(responseString);

				updateModifiedDate(block, newDate);

				// Other blocks still get their modified date updated, but nothing is saved for
				// them.
				switch (block) {
				case ABOUT_FORUM:
					AboutDao.saveAboutAgency(about);
					break;
				case CONTACTS:
					AboutDao.saveContacts(about);
					break;
				case RATE_THE_FORUM:
					AboutDao.saveForPartners(about);
					break;
				default:
					break;
				}

				if (listener != null) {
					listener.onDataUpdated(about);
				}
			}
		}
	}
}
