/*
 * Gson model of a story's resource list response, read through the ProxyJson base as either one
 * content object or a content_list. Each entry gives the story IDs to load next.
 */
package jp.dorravel.framework.maidengine.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ストーリーのリソースリスト(story/&lt;id&gt;/resource_list.json)。
 */
@SuppressWarnings("serial")
public class ProxyResourceListJson extends ProxyJson<ProxyResourceListJson.ResourceList> {

	@Expose
	private ResourceList content;

	@Expose
	@SerializedName("content_list")
	private List<ResourceList> contentList;

	@Override
	public ResourceList getContent() {
		return content;
	}

	@Override
	public List<ResourceList> getContentList() {
		return contentList;
	}

	@SuppressWarnings("serial")
	public static class ResourceList extends JsonSerializeObject {

		/** 次に読込むストーリーIDのリスト */
		@Expose
		@SerializedName("next_scenario_id_list")
		private List<String> nextScenarioIdList;

		/**
		 * Null when the response has no next_scenario_id_list, because Gson leaves the field
		 * unset.
		 */
		public List<String> getNextScenarioIdList() {
			return nextScenarioIdList;
		}
	}
}
