/*
 * Describes one list-style tool as plain data: its title and subtitle, hints for three text
 * fields, a fixed category list, a storage key and whether entries can be marked done. The
 * companion object's seven factory functions each build a new preset on every call, and every
 * preset uses a different storageKey. As a data class, configs compare by value, so two calls to
 * the same factory give equal objects.
 */
package com.rennofen.app

/**
 * Only supportsDone and doneLabel have defaults, so a preset that leaves them out has no done
 * state and keeps the default label.
 */
data class ToolConfig(
    val title: String,
    val subtitle: String,
    val storageKey: String,
    val titleHint: String,
    val detailHint: String,
    val extraHint: String,
    val categories: List<String>,
    val supportsDone: Boolean = false,
    val doneLabel: String = "已完成",
) {
    companion object {
        /**
         * Shopping is one of the three presets that set supportsDone, and it gives the done state
         * its own label.
         */
        fun shopping() = ToolConfig(
            title = "购物清单",
            subtitle = "买菜/购物不漏买，支持分类和勾选",
            storageKey = "axiang_shopping",
            titleHint = "物品名称，如：鸡蛋",
            detailHint = "数量，如：2斤 / 1箱",
            extraHint = "备注，如：晚上做饭用",
            categories = listOf("蔬菜", "水果", "肉蛋", "乳制品", "零食", "饮料", "调料", "米面粮油", "厨房用品", "清洁用品", "洗护用品", "纸品", "母婴用品", "宠物用品", "其他"),
            supportsDone = true,
            doneLabel = "已购",
        )

        /**
         * doneLabel here repeats the default value, so dropping this argument would leave the
         * label unchanged.
         */
        fun todo() = ToolConfig(
            title = "家庭待办",
            subtitle = "记录家里任务，支持日期、优先级和完成状态",
            storageKey = "axiang_todo",
            titleHint = "任务名称，如：交水电费",
            detailHint = "截止日期，如：今天 / 明天 / 2026-06-05",
            extraHint = "优先级或备注，如：高优先级",
            categories = listOf("今天", "本周", "家务", "缴费", "孩子", "其他"),
            supportsDone = true,
            doneLabel = "已完成",
        )

        /**
         * Countdown, account, contacts and docs all omit supportsDone, so each of them keeps it
         * false.
         */
        fun countdown() = ToolConfig(
            title = "倒数日",
            subtitle = "生日、纪念日、缴费日，支持倒数和已过天数",
            storageKey = "axiang_countdown",
            titleHint = "日期名称，如：妈妈生日",
            detailHint = "日期，如：2026-10-01",
            extraHint = "备注，如：提前买礼物",
            categories = listOf("生日", "纪念日", "缴费日", "宝宝成长", "考试", "其他"),
        )

        fun account() = ToolConfig(
            title = "家庭记账",
            subtitle = "收入支出记录，可分类统计",
            storageKey = "axiang_account",
            titleHint = "金额，如：35.8",
            detailHint = "说明，如：买菜",
            extraHint = "日期或备注，如：今天",
            categories = listOf("支出", "收入", "餐饮", "日用", "交通", "孩子", "其他"),
        )

        /**
         * Express is the third preset with supportsDone set, again with its own label.
         */
        fun express() = ToolConfig(
            title = "快递记录",
            subtitle = "记录快递名称、单号、平台、状态和备注",
            storageKey = "axiang_express",
            titleHint = "快递名称，如：猫粮",
            detailHint = "快递单号",
            extraHint = "平台/备注，如：京东，已发货",
            categories = listOf("待发货", "运输中", "待取件", "已签收", "退换货", "其他"),
            supportsDone = true,
            doneLabel = "已收",
        )

        fun contacts() = ToolConfig(
            title = "常用号码",
            subtitle = "保存家人、物业、维修、学校等电话",
            storageKey = "axiang_contacts",
            titleHint = "联系人或机构，如：物业",
            detailHint = "电话号码",
            extraHint = "备注，如：小区门口维修",
            categories = listOf("家人", "物业", "维修", "学校", "医院", "快递", "其他"),
        )

        fun docs() = ToolConfig(
            title = "资料夹",
            subtitle = "家庭常用信息本地保存，不上传云端",
            storageKey = "axiang_docs",
            titleHint = "资料名称，如：家里 WiFi",
            detailHint = "内容，如：密码或地址",
            extraHint = "备注，如：仅本机保存",
            categories = listOf("WiFi", "门锁", "地址", "车牌", "证件", "其他"),
        )
    }
}
