/*
 * Drives one live-class session through the room SDK and turns its callbacks into EventBus events
 * for the UI. A caller sets the credentials and room parameters, then calls Init, which starts
 * RoomSystem and STSystem. A zero init result fetches course details and joins the room. A zero
 * join result builds the audio, video, chat and screen helpers that the send and media methods
 * rely on. The shared singleton keeps the session flags, the teacher's video device and the shared
 * screen device; the callbacks update them, and leave and UnInit clear them.
 */
package com.evvaNix.MeetingEvent;

import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.GetLiveDetial;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.Model.liveRoom;
import com.zalbezo.needs.logic.Model.liveTeacher;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.google.gson.Gson;
import com.threebody.common.AudioCommon;
import com.threebody.common.ChatCommon;
import com.threebody.common.RoomCommon;
import com.threebody.common.STSystem;
import com.threebody.common.ScreenCommon;
import com.threebody.common.VideoCommon;
import com.threebody.domain.DeviceBean;
import com.threebody.domain.VideoBean;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.st.Room;
import org.st.RoomSystem;
import org.st.User;
import org.st.Video;

public class MeetingManager {

    /**
     * Eagerly built single instance, so every caller and every callback share these fields.
     */
    private static final MeetingManager manager = new MeetingManager();
    /**
     * Set true when Init(Context) starts, and reset to false after the join result or after a
     * failed init result.
     */
    public boolean bInitOnce = false;
    private String serverUrl = "";
    private String accessToken = "demoaccess";
    private String roomId;
    private String userId;
    private String userName;
    private String pwd;
    private String jsonUserData;
    private Context mContext;
    /**
     * Must be set before the init callback fires, because getLivedetailInfo reads its course id
     * and id.
     */
    public lesson lInfo;

    /**
     * Camera used by openLocalVideo(); switchVideo flips it between Front and Back.
     */
    private Video.CameraType defaltCamera = Video.CameraType.Front;

    private MeetingManager(){

    }

    public static MeetingManager getInstance(){
        return manager;
    }

    public void setServerUrl(String serverUrl){
        this.serverUrl = serverUrl;
    }
    /**
     * Becomes true only on a zero init result, and false again in UnInit.
     */
    private Boolean bInitOk = false;

    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    public Boolean bInConf = false;
    public Boolean bIsShowRemote = false;
    public Boolean bIsShowShareScreen = false;
    /**
     * Set by the video callback when a user whose id starts with "room" opens video.
     */
    private  DeviceBean remoteDevice;
    /**
     * Set by onShareScreen, and cleared only when a screen close reports result 0.
     */
    private  DeviceBean shareScreenDevice;
    public DeviceBean getRemoteDevice(){
        return remoteDevice;
    }
    public DeviceBean getShareScreenDevice(){
        return shareScreenDevice;
    }

    private User getPresenter(){
        return roomCommon !=null?roomCommon.getPresenter():null;
    }

    private User getHost(){
        return roomCommon !=null?roomCommon.getHost():null;
    }

    public User getMe(){
        return roomCommon !=null?roomCommon.getMe():null;
    }

    /**
     * Created anew by each Join. The four helpers below are built only after a successful onJoin,
     * so they stay null before that.
     */
    RoomCommon roomCommon;
    AudioCommon audioCommon;
    VideoCommon videoCommon;
    ChatCommon chatCommon;
    ScreenCommon screenCommon;

    public RoomCommon getRoomCommon(){ return roomCommon;}
    public AudioCommon getAudioCommon(){ return audioCommon;}
    public VideoCommon getVideoCommon(){ return videoCommon;}
    public ChatCommon getChatCommon(){ return chatCommon;}
    public ScreenCommon getScreenCommon(){return screenCommon;}

    /**
     * Passed to RoomSystem.setVideoOptions as 640 by 480 at 10 frames per second on every init.
     */
    int maxWidth = 640;
    int maxHeight = 480;
    int maxFrameRate = 10;

    /**
     * Runs before STSystem init in both Init overloads, turning on SDK logging and applying the
     * video limits.
     */
    private void InitStRoomSystem(){
        RoomSystem.initializeAndroidGlobals(mContext, true, true);
        RoomSystem.logEnable(true);
        RoomSystem.setVideoOptions(maxWidth, maxHeight, maxFrameRate);
    }

    /**
     * Sets up RoomSystem even when it then returns false because StringUtils.isEmpty reports the
     * server URL or token empty. True only means STSystem init was requested; the outcome arrives
     * in onInitResult.
     */
    public boolean Init(Context context){
        bInitOnce = true;
        mContext = context;
        InitStRoomSystem();
        if(StringUtils.isEmpty(serverUrl)||StringUtils.isEmpty(accessToken)){
            return false;
        }
        STSystem.getInstance().init(conferenceSystemCallback, serverUrl, accessToken);
        return true;
    }
    /**
     * Overwrites the stored server URL and token and starts STSystem without checking them for
     * emptiness; it leaves bInitOnce untouched.
     */
    public void Init(Context context,String default_site,String token){
        mContext = context;
        serverUrl = default_site;
        accessToken = token;
        InitStRoomSystem();
        STSystem.getInstance().init(conferenceSystemCallback, serverUrl, accessToken);
    }
    /**
     * Clears the init and in-conference flags before shutting STSystem down. It also runs after a
     * failed init and a failed join.
     */
    public void UnInit(){
        bInitOk = false;
        bInConf = false;
        STSystem.getInstance().unInit();
        Log.e("UnInit","UnInit");
    }
    /**
     * Uses the roomId, userId, userName and pwd stored by InitLiveParm, so InitLiveParm must run
     * before the init callback calls this.
     */
    public void Join(){
        roomCommon = new RoomCommon(roomCallback, roomId);
        STSystem.getInstance().createRoom(roomCommon);
        // A false return shows a toast at once; a true return only means the request was made, and
        // the outcome code is delivered to onJoin.
        Boolean bok = roomCommon.join(userId, userName, pwd);
        Log.e("", "roomCommon.join" + bok);
        if(!bok)
        {
            UIHelper.ToastMessage(mContext,"加入直播课时失败！");
        }
    }

    /**
     * Stores all four values even when it returns false. False means StringUtils.isEmpty reports
     * roomId, userId or userName empty; pwd is not checked.
     */
    public boolean InitLiveParm(String roomId,String userId,String userName,String pwd){
        this.roomId = roomId;
        this.userId = userId;
        this.userName = userName;
        this.pwd = pwd;
        if(StringUtils.isEmpty(roomId)||StringUtils.isEmpty(userId)||StringUtils.isEmpty(userName)){
            return false;
        }
        return true;
    }
    /**
     * Same as Join(), but uses the given values without storing them in the fields.
     */
    public void Join(String roomId,String userId,String userName,String pwd){
        roomCommon = new RoomCommon(roomCallback, roomId);
        STSystem.getInstance().createRoom(roomCommon);
        Boolean bok = roomCommon.join(userId, userName, pwd);
        Log.e("","roomCommon.join"+bok);
        if(!bok)
        {
            UIHelper.ToastMessage(mContext,"加入直播课时失败！");
        }
    }
    private void clearData(){
          teachers = null;
          rooms = null;
    }

    /**
     * The flags are reset only when a room exists, but course data, the remote device and SDK
     * state are cleared in every case.
     */
    public void leave(){
        if(roomCommon!=null){
            roomCommon.leave();
            bInConf = false;
            bIsShowRemote = false;
            bIsShowShareScreen = false;
        }
        clearData();//每次退出后清空数据
        remoteDevice = null;

        UnInit();//退出后清理
    }

    /**
     * Sends a MeetingMsg with id 1000 and data "audio", serialized by Gson, to the host's node
     * through sendDataspecial. Returns false without sending when no host is known.
     */
    public Boolean HandsUp(){
        MeetingMsg meetingMsg = new MeetingMsg();
        meetingMsg.setMsgId(1000);
        meetingMsg.setMsgData("audio");

        Gson gson = new Gson();
        String json = gson.toJson(meetingMsg);

        return getHost()!=null?chatCommon.sendDataspecial(getHost().getNodeId(), json):false;
    }
    /**
     * These three need a successful onJoin, since chatCommon is created only there.
     */
    public Boolean sendDataMessage(int nodeId, String msgContent){
        return chatCommon.sendData(nodeId,msgContent);
    }

    public Boolean sendPrivateMessage(int nodeId, String msgContent){
        return chatCommon.sendPrivateMessage(nodeId, msgContent);
    }

    public Boolean sendPublicMessage( String msgContent){
        return chatCommon.sendPublicMessage(msgContent);
    }

    /**
     * These audio calls act on the local user's node and need a joined room, since they
     * dereference roomCommon and getMe() directly.
     */
    public Boolean openAudio(){
        return roomCommon.getAudioCommon().openMic(roomCommon.getMe().getNodeId());
    }
    public boolean muteAudio(boolean mute){
        return roomCommon.getAudioCommon().muteMic(roomCommon.getMe().getNodeId(), mute);
    }
    public boolean closeAudio(){
        return roomCommon.getAudioCommon().closeMic(roomCommon.getMe().getNodeId());
    }
    public boolean openLocalVideo(){
        return roomCommon !=null?roomCommon.getVideoCommon().openLocalVideo(defaltCamera):false;
    }
    private boolean openLocalVideo(Video.CameraType cameraType){
        return roomCommon !=null?roomCommon.getVideoCommon().openLocalVideo(cameraType):false;
    }
    /**
     * Closes the current video, flips the stored camera and reopens with it. From Front it reopens
     * with Back, and a second call returns to Front.
     */
    public boolean switchVideo(){
        closeVideo();
        if(defaltCamera==Video.CameraType.Front){
            defaltCamera=Video.CameraType.Back;
        }else{
            defaltCamera=Video.CameraType.Front;
        }
        return openLocalVideo(defaltCamera);
    }
    /**
     * Opens video for the local user's node, returning false when no room exists.
     */
    public boolean openVideo(){
        return roomCommon !=null?roomCommon.getVideoCommon().openVideo(roomCommon.getMe().getNodeId()):false;
    }
    public boolean closeVideo(){
        return roomCommon.getVideoCommon().closeVideo(roomCommon.getMe().getNodeId());
    }
    /**
     * Filled by getLivedetailInfo on success and set to null by clearData on leave.
     */
    List<liveTeacher> teachers;
    List<liveRoom> rooms;
    public STSystem.ConferenceSystemCallback conferenceSystemCallback = new STSystem.ConferenceSystemCallback(){
        @Override
        public void onInitResult(int result) {
            Log.e("onInitResult","onInitResult ===> "+result);
            // Result 0 marks init done, starts the async course-detail request and joins at once
            // without waiting for that request. Any other result clears bInitOnce and shuts
            // STSystem down. InitSDKEvent is posted in both cases.
            if(result==0){
                bInitOk = true;
                //InitSDK成功回调后，要连接后台服务器，获得课时列表、老师列表等信息
                getLivedetailInfo();
                Join();
            } else{
                bInitOnce = false;
                UnInit();
            }
            EventBus.getDefault().post(new InitSDKEvent(result,""));
        }
    };

    public RoomCommon.RoomCallback roomCallback = new RoomCommon.RoomCallback(){
        @Override
        public void onJoin(int result) {
            // The helpers are built before JoinResultEvent is posted, so subscribers that see a
            // zero result can already use the getters. A nonzero result shuts STSystem down.
            if(result==0){
                bInConf = true;//标记会议进行中
                audioCommon = new AudioCommon(roomCommon,audioCallBack);
                videoCommon = new VideoCommon(roomCommon,videoCallback);
                chatCommon = new ChatCommon(roomCommon,chatCallBack);
                screenCommon = new  ScreenCommon(roomCommon,screencallback);
            }else{
                UnInit();//异常时清理
            }
            EventBus.getDefault().post(new JoinResultEvent(result,""));
            // Cleared after either outcome, ending the span that Init(Context) started.
            bInitOnce = false;
        }

        // The leave, membership, status, role and user-data callbacks all collapse into one
        // LiveMemberChangeEvent with no payload, so subscribers must re-read the room state
        // themselves.
        @Override
        public void onLeave(int reason) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUserJoin(User user) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUserLeave(User user) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUserUpdate(User user) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUpdateStatus(int nodeId, User.Status status) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onUpdateRole(int nodeId, User.Role newRole) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }

        @Override
        public void onConnectionChange(Room.ConnectionStatus status) {
            EventBus.getDefault().post(new LiveServerStateEvent(status));
        }

        @Override
        public void onUpdateUserData(int nodeId, String userData) {
            EventBus.getDefault().post(new LiveMemberChangeEvent());
        }
    };

    public ChatCommon.ChatCallback chatCallBack = new ChatCommon.ChatCallback(){
        @Override
        public void onReceivePublicMessage(int nodeId, String msg) {
            EventBus.getDefault().post(new ReceivePublicMessageEvent(nodeId,msg));
        }
        @Override
        public void onReceiveData(int nodeId, String data) {
        }
        @Override
        public void onReceivePrivateMessage(int userNodeId, String msg) {
            Log.e("onReceivePrivateMessage", "nodeId    " + userNodeId + "msg: " + msg);
            // Only private messages from the host's node are handled; others are just logged. JSON
            // text becomes a MeetingMsg and is posted as a ChargeOpenRightEvent, and other text is
            // posted as a ReceivePublicMessageEvent.
            if(getHost() !=null && userNodeId==getHost().getNodeId()) {
                if (StringUtils.isJson(msg)) {
                        Gson gson = new Gson();
                        MeetingMsg msgobj = gson.fromJson(msg, MeetingMsg.class);
                        ProcessMeetingMsg(msgobj);
                } else {
                    EventBus.getDefault().post(new ReceivePublicMessageEvent(userNodeId, msg));
                }
            }
        }
        private void ProcessMeetingMsg(MeetingMsg msg){
            // A null parse result posts nothing.
            if(msg!=null){
                EventBus.getDefault().post(new ChargeOpenRightEvent(msg));
            }
        }
    };

    public AudioCommon.AudioCallback audioCallBack = new AudioCommon.AudioCallback() {
        @Override
        public void onOpenMicrophone(final int result, final int nodeId) {
            EventBus.getDefault().post(new MicrophoneOpenEvent(result,nodeId));
        }

        @Override
        public void onRequestOpenMicrophone(int nodeId) {
        }

        @Override
        public void onCloseMicrophone(int result, int nodeId) {
            EventBus.getDefault().post(new MicrophoneCloseEvent(result,nodeId));
        }

    };
    public VideoCommon.VideoCallback videoCallback = new VideoCommon.VideoCallback () {
        @Override
        public void onRequestOpenVideo(int nodeId, String deviceId) {

        }

        @Override
        public void onOpenVideo(DeviceBean deviceBean) {
            //只记录讲师的视频
            if(deviceBean.getUser().getUserId().startsWith("room")) {
                remoteDevice = deviceBean;
                bIsShowRemote = true;
            }
            // VideoOpenEvent is posted for every device, whether it was stored or not.
            EventBus.getDefault().post(new VideoOpenEvent(deviceBean));
        }

        @Override
        public void onCloseVideo(int result, int nodeId, String deviceId) {
            // Rebuilds a DeviceBean from the ids. When the node's user is not found, the event
            // carries no user and the remote state is left as it is.
            DeviceBean deviceBean = new DeviceBean(nodeId, deviceId);
            User user = roomCommon.findUserById(nodeId);
            if(user!=null){
                deviceBean.setUser(user);
                if(user.getUserId().startsWith("room")){
                    bIsShowRemote = false;
                    remoteDevice = null;
                }
            }
            EventBus.getDefault().post(new VideoCloseEvent(deviceBean));
        }

        @Override
        public void onVideoData(VideoBean videoBean) {
        }
    };

    ScreenCommon.ScreenCallback screencallback = new ScreenCommon.ScreenCallback(){

        @Override
        public void onShareScreen(DeviceBean deviceBean) {
            bIsShowShareScreen = true;
            shareScreenDevice = deviceBean;
            EventBus.getDefault().post(new ScreenShareEvent(deviceBean));
        }

        @Override
        public void onCloseScreen(int result, int nodeId, String screenId) {
            // A nonzero close result leaves the share state untouched and posts no event.
            if(result==0) {
                bIsShowShareScreen = false;
                shareScreenDevice = null;
                EventBus.getDefault().post(new ScreenCloseEvent(nodeId, screenId));
            }
        }
    };

    /**
     * Reads lInfo, so lInfo must be set before a zero init result. A failed request or null data
     * leaves teachers and rooms as they were.
     */
    private  void getLivedetailInfo(){
        NDUserImpl userImpl = new NDUserImpl();
        userImpl.getLiveCouseDetial(lInfo.getCourseId(), lInfo.getId(), new NDAnalyzeBackBlock<GetLiveDetial>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult result, GetLiveDetial data) {
                NDCommonResult.NDResultCode resultCode = result.getResultCode();
                if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == resultCode) {
                    if(data!=null) {
                        teachers = data.teachers;
                        rooms = data.rooms;
                    }
                }

            }
        },mContext);
    }
}
