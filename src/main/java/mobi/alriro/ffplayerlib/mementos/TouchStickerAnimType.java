package mobi.alriro.ffplayerlib.mementos;

/**
 * Stored inside serialized mementos. Java serializes an enum by its constant name, so renaming or
 * removing a constant breaks loading of projects that used it. Add new constants at the end if
 * anything relies on ordinal().
 */
public enum TouchStickerAnimType {
    BALLOON_ANIM,//气球
    HEART_ANIM,//桃心
    FIRE_ANIM,//火焰
    BLUE_FIREANIM,//蓝色火焰
    PURPLE_FIRE_ANIM,//紫色火苗
    PETAL_ANIM,//花瓣
    TICKER_TAPE_ANIM,//碎纸
    BUBBLE_ANIM,//气泡
    MOUTH_ANIM,//单个嘴唇
    STAR_ANIM,//橙色星星
    BONE_ANIM,//骨头
    COLOR_HEART_ANIM,//彩色爱心
    GLASS_ANIM,//玻璃碎击
    FEATHER_ANIM,//羽毛

    HAZELNUT_ANIM,//榛果
    LEAF_ANIM,//树叶
    RED_HEART_ANIM,//红心
    COLOR_STAR_ANIM,//彩色星星
    GOLD_SNOW_ANIM,//金色最雪花
    GOLD_DOT_ANIM,//金色点点
    ROSE_ANIM,//玫瑰
    MOUTH_COLOR_ANIM,//彩色唇印
    GIFT_ANIM,//礼物
    EMOJIS_ANIM,//emoji
    CARROT_ANIM,//胡萝卜
    COLOR_EGGANIM,//彩色鸟蛋
    FLOWER_ANIM,//彩色花
    GOOD_ANIM,//赞
    GOLD_FRAME,//金边相框
    PUMPKIN_FRAME,//南瓜镂空边框
    SANTACLAUS_FRAME,//圣诞老人镂空
    DEER_FRAME,//驯鹿镂空框
    SNOW_FRAME,//雪景镂空框
    MOSAIC_FRAME,//粉色马赛克镂空框
    BARRAGE_FRAME,//弹幕镂空框
    TURKEY_FRAME,//火鸡镂空框
    SNOWMAN_FRAME,//雪人镂空框
    GOLD_HEART_FRAME,//金色心镂空框
    PURPLE_HEART_FRAME,//紫色跳动心镂空框
    EGG_FRAME,//彩蛋镂空框
    GRASS_FRAME,//草坪镂空框
    MOTHER_LOVE_FRAME,//母亲节--粉色爱心镂空边框
    MOTHER_FLOWER_ANIM,//母亲节-花朵
    MUSIC_NOTE_ANIM,//音符
    TEXT_MOM_ANIM,//字母妈妈
    PINK_STAR_ANIM,//星星
    PARTICLE_TEXTURE_ANIM,//彩色刺
    STARRY_FRAME,//精致星月框
    COLOR_ROSE,//彩色玫瑰
    HA_SYMBOLS,//开心符号
    SOUL_ANIM,//灵魂
    SKULL_ANIM,//骷髅
    BAT_ANIM,//蝙蝠
    HW_GHOST,//鬼
    HW_SPIDER,//蜘蛛
    TKS_DAY_LEAF_ANIM,//树叶
    TKS_DAY_FLOWER_ANIM,//花朵
    TKS_DAY_LOVE_ANIM,//爱心
    TKS_DAY_FILBERT_FRAME,//榛果
    TKS_DAY_SHATTER_FRAME,//碎片
    TKS_DAY_LEAVES_FRAME,//树叶框
    TKS_DAY_VIDEOTAPE_FRAME,//录像带框
    CD_SNOWFLAKE_FRAME,//雪花框
    CD_GOLDSNOW_FRAME,//金雪框
    TKS_DOG_FRAME,//狗框
    CD_SOCKS_FRAME,//圣诞袜框架
    CD_STAR_ANIM,//圣诞星星
    CD_COOKIES_ANIM,//饼干
    CD_GIFT_ANIM,//礼物
    CD_SPEW_ANIM,//喷粉
    CD_CUSTAR_ANIM,//浇注
    NY_BALLOON_ANIM,//心气球
    NY_COOKIES_ANIM,//心饼干
    NY_BALLS_FRAME,//帧球
    NY_DATA_FRAME,//帧数据
    COLORFUL_LOVE,//彩色爱心动画
    /**
     * ROSE, ROSE_ANIM and COLOR_ROSE are separate constants. Names that look alike are not
     * interchangeable.
     */
    ROSE,//玫瑰
    HW_PUMP,//南瓜
    VD_HEART_ONE,//血滴心1 画面框
    VD_HEART_TWO,//心形枕头2  画面框
    VD_HEART_THREE,//心形枕头1  画面框

    WHITE_CLOUD,//白色云朵
    VD_LOVE,//心形甜甜圈  画面框
    VD_HEART_HIT,//血滴心形山1 画面框
    VD_GOLD_LOVE,//金色心形 画面框
    VD_CANDY,//糖果
    VD_HEART,//爱心
    VD_PINK_LOVE,//泡泡爱心
    PETAL,//花朵
    JELLYFISH,//水母
    LIGHTNING,//闪电
    COLOURS,//彩色点
    SANTACLAUS,//圣诞老人
    EASTER_EGG,//复活节彩蛋
    EASTER_FLOWER,//复活节鲜花
    EASTER_EGG_ANIM,//复活节彩蛋
    MOM_LOVE,//妈妈爱心
    MOM_FLOWER,//妈妈花朵
    MOM_TOUCH_HEART,//妈妈心形
    MOTHERSDAY,
    TEXTMOM,
    BEACH,//玛瑙
    SURFING,//玛瑙
    PASSTHROUGH,//橙色液体流出
    TECHNOLOGICAL,//科技类个人头像
    FIREWORKS,//黑色烟花
    LEAFAGE,
    OPEN,//幕布
    OPEN_LEFT_RIGHT,//幕布
    CLOSE_LEFT_RIGHT,//黑幕
    CLOSE_UP_DOWN,//黑幕

    MOVIE_SENSE,//电影感

    BEACH_NEW,
    RAINBOW_LIGHT,//彩虹光
    RAINBOW_LIGHT_02,//彩虹光2
    SUN_LIGHT,//阳光
    POLAROID_TWO,//拍立得2
    POLAROID_THREE,//拍立得3
    POLAROID_FOUR,//拍立得4

    COLOR_EDGE,//色彩边缘

    CAMERA_FRAME,//相机画面
    FILM_FRAME,//电影画面

    HW_CANDY,//糖果
    HW_PUMPKIN,//南瓜
    HW_NIGHT,//带月亮的夜晚
    HW_SKELETON,//骷髅
    HW_FINGERPRINT,//指纹触摸
    SUGAR,//糖果

    TOUCH_PUMPKIN,//南瓜

    TKS_TURKEY,//火鸡
    TKS_LEAVES,//红叶
    TOUCH_TKS_PUMPKIN,//TKS--南瓜
    TOUCH_TKS_TURKEY,//TKS--火鸡
    TOUCH_TKS_LEAF,//TKS--叶子
    TOUCH_TKS_LEAF_A,//TKS--叶子
    SWAYING_LIGHTS,//摇曳灯光

    CHRISTMAS2020_02,//圣诞02 雪花
    CHRISTMAS2020_03,//圣诞03 槲寄生
    CHRISTMAS2020_04,//圣诞04 炫彩
    CHRISTMAS2020_01_TOUCH,//圣诞01 触屏爱心火
    CHRISTMAS2020_04_TOUCH,//圣诞04 触屏

    //新年
    NEW_YEARS_DAY_2020_01_FRAME,//新年01轮廓
    NEW_YEARS_DAY_2020_01_TOUCH,//新年01触屏动画
    NEW_YEARS_DAY_2020_02_TOUCH,//新年02触屏动画

    //Valentines2020
    VALENTINES2020_03FRAME_PART,
    VALENTINES2020_04FRAME_PART,
    VALENTINES2020_05FRAME_PART,
    VALENTINES2020_02FRAME_PART,
    VALENTINES2020_01FRAME_PART,//情人节（浪漫）  轮廓，框架

    VALENTINES2020_04_ANIM_PART,
    VALENTINES2020_03_ANIM_PART,
    VALENTINES2020_02_ANIM_PART,
    VALENTINES2020_01_ANIM_PART,//情人节（浪漫）  触屏动画

    EASTER_01,//复活节
    EASTER_TOUCH_01,//复活节  触屏点

}
