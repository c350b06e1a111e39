/*
 * Holds a story's ID and the URLs of its story JSON and resource list JSON, derives their Storage
 * paths from the ID, and leaves the request factory to subclasses.
 */
package jp.dorravel.framework.maidengine.client;

import android.content.Context;

/**
 * What ResourceLoader fetches for one story: its story JSON and its resource list JSON, built by
 * getFactory()'s builders.
 */
public abstract class ResourceLoaderRequest {

	private final Context mContext;

	private String mStoryId;

	private String mStoryJsonUrl;

	private String mResourceListJsonUrl;

	public ResourceLoaderRequest(Context context) {
		this.mContext = context;
	}

	/**
	 * The copy shares the context and all strings; its factory still comes from the copy's own
	 * class.
	 */
	public ResourceLoaderRequest(ResourceLoaderRequest request) {
		this.mContext = request.mContext;
		this.mStoryId = request.mStoryId;
		this.mStoryJsonUrl = request.mStoryJsonUrl;
		this.mResourceListJsonUrl = request.mResourceListJsonUrl;
	}

	public Context getContext() {
		return mContext;
	}

	public String getStoryId() {
		return mStoryId;
	}

	public void setStoryId(String storyId) {
		this.mStoryId = storyId;
	}

	public String getStoryJsonUrl() {
		return mStoryJsonUrl;
	}

	public void setStoryJsonUrl(String storyJsonUrl) {
		this.mStoryJsonUrl = storyJsonUrl;
	}

	public String getResourceListJsonUrl() {
		return mResourceListJsonUrl;
	}

	public void setResourceListJsonUrl(String resourceListJsonUrl) {
		this.mResourceListJsonUrl = resourceListJsonUrl;
	}

	/** ex) story/1/resource_list.json */
	public String getResourceListJsonFilePath(String storyId) {
		// The ID is inserted as is, so a null ID gives story/null/resource_list.json.
		return "story/" + storyId + "/resource_list.json";
	}

	/** ex) story/1.json */
	public String getStoryJsonFilePath(String storyId) {
		return "story/" + storyId + ".json";
	}

	/**
	 * ResourceLoader calls create() on this factory for each prefetch request, giving each a new
	 * builder.
	 */
	public abstract VolleyRequestBuilderFactory getFactory();
}
