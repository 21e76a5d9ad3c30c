package com.xs.wfm.bean

/**
 * 首页菜单配置
 */
data class OperationMenuBean(
    val activityMenu: ActivityMenu?,// 邀请有礼
    val addMerchartMenu: AddMerchartMenu?,// 新增商户
    val devAgentMenu: DevAgentMenu?,// 发展代理商
    val myAgentMenu: MyAgentMenu?,// 我的代理商
    val myMerchartMenu: MyMerchartMenu?,// 我的商户
    val myRecommondMenu: MyRecommondMenu?,// 我的推荐
    val recommondAgentMenu: RecommondAgentMenu?,// 推荐上级代理商
    val terminalMenu: TerminalMenu?// 终端信息
)
