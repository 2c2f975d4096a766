package com.prirerex.easycheck.bean

class InfoEntity {
    /**
     * id : 1
     * news_img : /Application/Home/View/img/img.jpg
     * news_title : 华泽集团与哈根达斯达成合作
     * news_content : <p style="line-height:1.6;margin-bottom:5px"><p style="line-height: 1.6;"><span style="font-size:12pt">哈根达斯将使用华泽集团旗下的冷链物流服务，包括产品生产与运送，这意味着哈根达斯产品讲趁着异常新鲜的状态被运送到中国，并销售到各大分销渠道， 使冰淇淋的味道在北京，上海等一线大陆也能感受的到。有数据统计华泽集团近日与哈根达斯成功奠定冷链物流合作，获得全球冷链巨头的肯定是什么原因呢？</span><br />
     * 众所周知，冷链物流是指尽可能抑制食品腐败变质、减少营养成分损失，以保证食品品质和卫生安全为目的，保持低温环境条件下进行的有效物流活动。那么冷链物流一般适合什么样的产品，总结如下：1、易腐食品，如肉类、鱼类、蛋类、奶制品、豆制品；2、加工食品，如冷饮品、速冻面米食品、涂抹／for
     * more精彩内容请关注华需求官微
     * 图数据库技术在美团的实践
     * <img src="/uploads/editor/20180723/1532320646215824.jpg" title="1532320646215824.jpg" alt="1.jpg"/>
     */

    var id: Int = 0
    /**
     * The image path in the example is relative, not a full URL.
     */
    var news_img: String? = null
    var news_title: String? = null
    /**
     * Holds raw HTML markup, including nested tags and img elements with relative src paths, so it
     * must be rendered as HTML rather than shown as plain text.
     */
    var news_content: String? = null
    /**
     * Int fields default to 0 when absent, so 0 cannot be told apart from a missing value.
     */
    var news_view: Int = 0
    /**
     * The example gives a numeric timestamp, but it is stored as a string.
     */
    var create_time: String? = null
    var collection: Int = 0
    var key: Int = 0
    var news_type: Int = 0
}
