package cn.braletor.terminalsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点播播放
 */
public class PlayerAuthenBean implements Serializable {

	private String status;

	private PlayerAuthenData data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public PlayerAuthenData getData() {
		return data;
	}

	public void setData(PlayerAuthenData data) {
		this.data = data;
	}

	public class PlayerAuthenData implements Serializable {
		private List<MediaFiles> mediaFiles;
		private int result;

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		private List<MediaFiles> getMediaFiles() {
			return mediaFiles;
		}

		private void setMediaFiles(List<MediaFiles> mediaFiles) {
			this.mediaFiles = mediaFiles;
		}

		@Override
		public String toString() {
			return "PlayerAuthenData{" +
					"mediaFiles=" + mediaFiles +
					'}';
		}

		public class MediaFiles implements Serializable {
			private String playUrl;

			private String getPlayUrl() {
				return playUrl;
			}

			private void setPlayUrl(String playUrl) {
				this.playUrl = playUrl;
			}

			@Override
			public String toString() {
				return "MediaFiles{" +
						"playUrl='" + playUrl + '\'' +
						'}';
			}
		}
	}

}
