/*
 * Talks to a server over one TCP socket on port 8421. Each incoming frame is read as a 4-byte
 * length, then a 4-byte command from Command, then a UTF JSON body. connect opens the socket and
 * sends the game-start frame. The start, more-game, exit and download sends each write a frame on
 * a new thread and then block in receiveMessage for one reply, which is dispatched by its command.
 * Replies fill the picture and game lists of the AdData singleton and then notify the GGView,
 * MoreGame or ExitGame handler. Ad show and click reports write on the caller's thread and wait
 * for no reply.
 */
package com.quaberio.mina;

import com.quaberio.data.AdData;
import com.quaberio.dto.Message;
import com.quaberio.model.AdCountInfo;
import com.quaberio.model.GameStartInfo;
import com.quaberio.model.MGame;
import com.quaberio.model.Picture;
import com.quaberio.moregame.ExitGame;
import com.quaberio.moregame.MoreGame;
import com.quaberio.util.ByteUtils;
import com.quaberio.util.MessageUtil;
import com.quaberio.view.GGView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {
	/**
	 * out and din are assigned only inside connect, and every send writes through out.
	 */
	Socket client = null;
	DataInputStream din;
	DataOutputStream out;

	public void connect() {
		try {
			System.out.println("client0");
			client = new Socket(AdData.getInstance().socketip, 8421);
			System.out.println("client1");
			out = new DataOutputStream(client.getOutputStream());
			din = new DataInputStream(client.getInputStream());

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// client stays null if the Socket constructor threw, so the start frame is sent only after
		// a connection exists.
		if (client != null) {
			sendStartMessage(Command.GAME_START,
					AdData.getInstance().gsinfo);
		} else {
			System.out.println("client null");
		}
	}

	public void sendMoreGame() {
		if (client != null) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.setCommand(Command.MORE_GAME);
					// sendMoreGame and sendExitGame both send MORE_GAME and differ only in this
					// flag, which getMoreGame reads later to choose the screen to notify.
					AdData.getInstance().isexit = false;
					JSONObject json = new JSONObject();
					try {
						json.put("size", " ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.setContent(json.toString());
					try {
						out.write(MessageUtil.getAllByte(msg));
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						receiveMessage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void sendExitGame() {
		if (client != null) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.setCommand(Command.MORE_GAME);
					AdData.getInstance().isexit = true;
					JSONObject json = new JSONObject();
					try {
						json.put("size", " ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.setContent(json.toString());
					try {
						out.write(MessageUtil.getAllByte(msg));
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						receiveMessage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void sendStartMessage(final int command, final GameStartInfo user) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.setCommand(command);
				JSONObject json = new JSONObject();
				try {
					json.put("gameId", user.getGameId());
					json.put("channelId", user.getChannelId());
					json.put("imei", user.getImei());
					json.put("phoneParam", user.getPhoneParam());
					json.put("mobileNum", user.getPhonenum());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("client:" + json.toString());
				msg.setContent(json.toString());
				try {
					out.write(MessageUtil.getAllByte(msg));
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					receiveMessage();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 接收消息; one thread at a time reads a whole frame
	public synchronized void receiveMessage() throws IOException {
		try {
			// readInt consumes 4 bytes in big-endian order. The value counts the command and
			// content bytes, and a negative value is rejected because it cannot size a buffer.
			int length = din.readInt();
			if (length < 0) {
				throw new IOException("invalid message length: " + length);
			}
			byte[] data = readBytes(din, length);

			// Frames with commands other than GAME_START and MORE_GAME are read and then dropped.
			Message msg = doDecode(data, length);
			if (msg.getCommand() == Command.GAME_START) {
				System.out.println("gamestart:" + msg.getContent());
				EnterGame(msg.getContent());
			} else if (msg.getCommand() == Command.MORE_GAME) {
				getMoreGame(msg.getContent());
			}
		} catch (Exception ioe) {
			// Every failure, including EOF and the length check, is caught and printed here, so
			// callers never see an IOException from this method.
			ioe.printStackTrace();
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, because a single read may return fewer
	 * bytes than requested. End of stream in the middle of a frame throws EOFException. For
	 * example, length 20000 takes at least three reads (8192, 8192, 3616). The buffer's starting
	 * capacity is capped at 8192, so a large claimed length does not preallocate it all.
	 */
	private static byte[] readBytes(DataInputStream in, int length)
			throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(
				length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * Splits a frame body: the first 4 bytes are the command and the remaining length − 4 bytes
	 * are UTF content. For example, length 14 gives a 4-byte command and 10 content bytes; with
	 * length 4 or less, the content stays empty.
	 */
	public Message doDecode(byte[] allbyte, int length) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(allbyte);
		byte[] commandBytes = new byte[4];
		bais.read(commandBytes);
		int command = ByteUtils.bytes2Int(commandBytes);
		int lengthContent = length - 4;
		String content = "";
		if (lengthContent > 0) {
			byte[] contentBytes = new byte[lengthContent];
			bais.read(contentBytes);
			content = ByteUtils.bytes2UTFString(contentBytes);
		}
		Message msg = new Message();
		msg.setLength(length);
		msg.setCommand(command);
		msg.setContent(content);

		return msg;
	}

	public void EnterGame(String content) {
		try {
			// Expects {"piclist":[{id, pictureName, downlandUrl, jumpUrl, showTime, showNextPic},
			// …]}. Pictures are appended to the existing list without clearing it, and entries
			// parsed before a bad one are kept.
			JSONObject json1 = new JSONObject(content);
			JSONArray jsonarray = json1.getJSONArray("piclist");
			for (int i = 0; i < jsonarray.length(); i++) {
				Picture tempic = new Picture();
				tempic.setId(jsonarray.getJSONObject(i).getInt("id"));
				tempic.setPictureName(jsonarray.getJSONObject(i).getString(
						"pictureName"));
				tempic.setDownlandUrl(jsonarray.getJSONObject(i).getString(
						"downlandUrl"));
				tempic.setJumpUrl(jsonarray.getJSONObject(i)
						.getString("jumpUrl"));
				tempic.setShowTime(jsonarray.getJSONObject(i)
						.getInt("showTime"));
				tempic.setShowNextPic(jsonarray.getJSONObject(i).getInt(
						"showNextPic"));
				AdData.getInstance().myad.getPics().add(tempic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// GGView is notified with 2 even when parsing failed.
		GGView.sendHandlerMessage(2);
	}

	public void getMoreGame(String content) {
		try {
			JSONObject json1 = new JSONObject(content);
			// gameNum must be present as an int; otherwise parsing stops before the list is
			// cleared.
			json1.getInt("gameNum");
			// Removing the list from itself empties it, so this reply replaces the earlier game
			// entries.
			AdData.getInstance().mgames.removeAll(AdData.getInstance().mgames);
			JSONArray jsonarray = json1.getJSONArray("MGame");
			for (int i = 0; i < jsonarray.length(); i++) {
				MGame mgame = new MGame();
				mgame.setGameName(jsonarray.getJSONObject(i).getString(
						"gameName"));
				mgame.setDownnum(jsonarray.getJSONObject(i).getLong("downnum"));
				mgame.setGameVersion(jsonarray.getJSONObject(i).getString(
						"gameVersion"));
				mgame.setDownurl(jsonarray.getJSONObject(i).getString("downurl"));
				mgame.setIconurl(jsonarray.getJSONObject(i).getString("iconurl"));
				AdData.getInstance().mgames.add(mgame);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!AdData.getInstance().isexit)
			MoreGame.sendHandlerMessage(1);
		else
			ExitGame.sendHandlerMessage(1);
	}

	/**
	 * Sends an AD_SHOW report built from the picture id plus the identifiers in AdData.gsinfo. It
	 * writes directly through out, so connect must already have succeeded.
	 */
	public void sendPlayOneTime(int pictureid) {
		Message msg = new Message();
		AdCountInfo adcountinfo = new AdCountInfo();
		adcountinfo.setPictureId(pictureid);
		adcountinfo.setChannelId(AdData.getInstance().gsinfo.getChannelId());
		adcountinfo.setGameId(AdData.getInstance().gsinfo.getGameId());
		adcountinfo.setImei(AdData.getInstance().gsinfo.getImei());
		adcountinfo.setPhoneParam(AdData.getInstance().gsinfo.getPhoneParam());
		JSONObject json = new JSONObject();
		try {
			json.put("pictureId", adcountinfo.getPictureId());
			json.put("channelId", adcountinfo.getChannelId());
			json.put("gameId", adcountinfo.getGameId());
			json.put("imei", adcountinfo.getImei());
			json.put("phoneParam", adcountinfo.getPhoneParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.setCommand(Command.AD_SHOW);
		msg.setContent(json.toString());
		try {
			out.write(MessageUtil.getAllByte(msg));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends GAME_DOWNLOAD with the game name and waits for one reply, which is dispatched like any
	 * other.
	 */
	public void sendDownLoad(final String gamename) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.setCommand(Command.GAME_DOWNLOAD);
				JSONObject json = new JSONObject();
				try {
					json.put("gameName", gamename);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.setContent(json.toString());
				try {
					out.write(MessageUtil.getAllByte(msg));
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					receiveMessage();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same frame shape as sendPlayOneTime, but sends the AD_CLICK command.
	 */
	public void sendClick(int pictureid) {
		Message msg = new Message();
		AdCountInfo adcountinfo = new AdCountInfo();
		adcountinfo.setPictureId(pictureid);
		adcountinfo.setChannelId(AdData.getInstance().gsinfo.getChannelId());
		adcountinfo.setGameId(AdData.getInstance().gsinfo.getGameId());
		adcountinfo.setImei(AdData.getInstance().gsinfo.getImei());
		adcountinfo.setPhoneParam(AdData.getInstance().gsinfo.getPhoneParam());
		JSONObject json = new JSONObject();
		try {
			json.put("pictureId", adcountinfo.getPictureId());
			json.put("channelId", adcountinfo.getChannelId());
			json.put("gameId", adcountinfo.getGameId());
			json.put("imei", adcountinfo.getImei());
			json.put("phoneParam", adcountinfo.getPhoneParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.setCommand(Command.AD_CLICK);
		msg.setContent(json.toString());
		try {
			out.write(MessageUtil.getAllByte(msg));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
