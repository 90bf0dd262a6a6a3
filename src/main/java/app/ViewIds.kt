package app

import com.garvavan.text.translate.R

/** Ids of views looked up by name from several screens; each equals its R.id. */
object ViewIds {
    @JvmField val bottom_cl = R.id.bottom_cl
    @JvmField val cl_dialog_bg = R.id.cl_dialog_bg
    @JvmField val container = R.id.container
    @JvmField val edit = R.id.edit
    @JvmField val ivKeyboard = R.id.ivKeyboard
    @JvmField val ivMore = R.id.ivMore
    @JvmField val ivSend = R.id.ivSend
    @JvmField val ivSwitch = R.id.ivSwitch
    @JvmField val ivVoiceSwitch = R.id.ivVoiceSwitch
    @JvmField val iv_trans_file = R.id.iv_trans_file
    @JvmField val ly_lan = R.id.ly_lan
    @JvmField val recyclerView = R.id.recyclerView
    @JvmField val source = R.id.source
    @JvmField val swipeLayout = R.id.swipeLayout
    @JvmField val target = R.id.target
    @JvmField val textTranGroup = R.id.textTranGroup
    @JvmField val trans_ball_iv = R.id.trans_ball_iv
    @JvmField val tvDes = R.id.tvDes
    @JvmField val tvNetCheck = R.id.tvNetCheck
    @JvmField val tv_cancel = R.id.tv_cancel
    @JvmField val tv_confirm = R.id.tv_confirm
    @JvmField val tv_lan = R.id.tv_lan
    @JvmField val tv_selected = R.id.tv_selected
    @JvmField val tv_size = R.id.tv_size
    @JvmField val voiceGroup = R.id.voiceGroup
    @JvmField val voiceInFromSource = R.id.voiceInFromSource
    @JvmField val voiceInFromTarget = R.id.voiceInFromTarget
}
