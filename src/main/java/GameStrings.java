/**
 * Holds the game's Chinese interface text as one array of 102 strings, with named int constants
 * giving each string's position. getString wraps the array in a one-row table, so callers pass row
 * 0 and a TEXT_ constant as the column. Any other row, or a column outside 0 to 101, throws
 * ArrayIndexOutOfBoundsException.
 */
public class GameStrings {

    // 游戏文本索引常量，值为 STRINGS 中的下标
    public static final int TEXT_ABOUT_EMAIL = 0x1f;
    /**
     * The constants are listed in no index order; each value is fixed by the string's place in
     * STRINGS. Inserting or removing an entry shifts every later index, and the constants for
     * those entries must be renumbered to match.
     */
    public static final int TEXT_STAGE_FINAL_BATTLE = 0x34;
    public static final int TEXT_ABOUT_PHONE = 0x1e;
    public static final int TEXT_ABOUT_PHONE_LABEL = 0x1d;
    public static final int TEXT_LEVEL_SELECT = 0x23;
    public static final int TEXT_PRESS_ANY_KEY = 0x60;
    public static final int TEXT_CONTINUE_GAME = 0x48;
    /**
     * The vibration pair sits at 1 and 2, right after TEXT_ENTER_GAME, while the sound pair sits
     * at 0x27 and 0x28.
     */
    public static final int TEXT_VIBRATION_OFF = 2;
    public static final int TEXT_BACK = 5;
    /**
     * Index 86 holds the same text as TEXT_EXIT at 4 but is a separate entry, so editing one
     * leaves the other unchanged.
     */
    public static final int TEXT_QUIT = 0x56;
    public static final int TEXT_ENEMY = 0x55;
    public static final int TEXT_EQUIPMENT = 0x54;
    public static final int TEXT_NEED_KEY = 97;
    /**
     * Index 95 repeats the text at TEXT_LEVEL, 0x51.
     */
    public static final int TEXT_STAGE = 0x5f;
    public static final int TEXT_PLAYER = 0x53;
    public static final int TEXT_FULL_SCREEN = 0x57;
    /**
     * Shares index 0 with TEXT_FIRST.
     */
    public static final int TEXT_ENTER_GAME = 0;
    public static final int TEXT_LEGEND = 0x58;
    public static final int TEXT_ABOUT_COMPANY = 0x1c;
    public static final int TEXT_ABOUT_TITLE = 0x1b;
    public static final int TEXT_QUICK_GAME = 99;
    public static final int TEXT_VIBRATION_ON = 1;
    /**
     * Each help section is a title entry, one or more text entries and a trailing empty entry,
     * such as 0x18, 0x19 and 0x1a here.
     */
    public static final int TEXT_HELP_WEAPON_BLANK = 0x1a;
    public static final int TEXT_HELP_WEAPON = 0x19;
    public static final int TEXT_HELP_WEAPON_TITLE = 0x18;
    public static final int TEXT_FIRST = 0;
    public static final int TEXT_ARMOR = 0x64;
    public static final int TEXT_HIGH_SCORES = 0x5c;
    public static final int TEXT_MAIN_MENU = 9;
    public static final int TEXT_LOCKED = 0x3c;
    public static final int TEXT_CONTINUE = 7;
    /**
     * The difficulty names follow at 0x4a, 0x4b and 0x4c in easy, normal, hard order.
     */
    public static final int TEXT_DIFFICULTY = 0x49;
    public static final int TEXT_SOUND_BLANK = 0x29;
    public static final int TEXT_RED = 0x38;
    public static final int TEXT_KEYS = 0x5d;
    public static final int TEXT_NO = 80;
    public static final int TEXT_SETTINGS = 0x25;
    public static final int TEXT_HELP = 3;
    public static final int TEXT_LOADING = 0x24;
    public static final int TEXT_GREEN = 0x39;
    public static final int TEXT_HELP_MENU_BLANK = 0x17;
    public static final int TEXT_GAME_OVER = 0x3b;
    public static final int TEXT_RESTART_CONFIRM = 0x4e;
    public static final int TEXT_HELP_MENU = 0x16;
    public static final int TEXT_NOT_UNLOCKED = 0x62;
    public static final int TEXT_BULLET_SPEED_DEFAULT = 0x35;
    public static final int TEXT_HELP_MENU_TITLE = 0x15;
    public static final int TEXT_HELP_FIRE_BLANK = 0x14;
    public static final int TEXT_HELP_FIRE = 0x13;
    public static final int TEXT_YES = 0x4f;
    /**
     * Index 77 repeats the text at TEXT_RESTART, 8; likewise TEXT_CONTINUE_GAME at 0x48 repeats
     * TEXT_CONTINUE at 7.
     */
    public static final int TEXT_RESTART_GAME = 77;
    public static final int TEXT_BULLET_SPEED_HALF = 0x36;
    public static final int TEXT_STAGE_EVE_OF_BATTLE = 0x33;
    public static final int TEXT_STAGE_BASE_BATTLE = 50;
    public static final int TEXT_HARD = 0x4c;
    public static final int TEXT_STAGE_RETAKE_POSITION = 0x31;
    public static final int TEXT_STAGE_CLEAR_POSITION = 0x30;
    public static final int TEXT_STAGE_ELIMINATE = 0x2f;
    public static final int TEXT_STAGE_FIERCE_FIGHTING = 0x2e;
    public static final int TEXT_STAGE_BEHIND_LINES = 0x2d;
    /**
     * The nine stage titles run from 0x2c to 0x34 with no gap.
     */
    public static final int TEXT_STAGE_FRONT_LINE = 0x2c;
    public static final int TEXT_SOUND_ON = 0x27;
    public static final int TEXT_BATTLE_START = 0x2b;
    public static final int TEXT_EXIT = 4;
    public static final int TEXT_BRIEFING_LAST_CLIP = 0x46;
    public static final int TEXT_BRIEFING_SECRET_BASE = 0x44;
    public static final int TEXT_MULTIPLAYER = 0x52;
    public static final int TEXT_NAME = 0x5e;
    public static final int TEXT_HELP_INTRO_LINE2 = 12;
    public static final int TEXT_HELP_INTRO_LINE1 = 11;
    public static final int TEXT_BRIEFING_FEARLESS = 0x43;
    public static final int TEXT_HELP_MOVE_BLANK = 17;
    public static final int TEXT_RESTART = 8;
    public static final int TEXT_HELP_INTRO_TITLE = 10;
    public static final int TEXT_BRIEFING_STRONGHOLD = 0x42;
    public static final int TEXT_HELP_MOVE = 16;
    public static final int TEXT_SCORE = 0x5b;
    public static final int TEXT_BULLET_SPEED_FULL = 0x37;
    public static final int TEXT_BRIEFING_WEST = 0x41;
    public static final int TEXT_BRIEFING_CURFEW = 0x40;
    public static final int TEXT_HELP_FIRE_TITLE = 0x12;
    public static final int TEXT_HELP_MOVE_TITLE = 0x0f;
    public static final int TEXT_BRIEFING_BEHIND_LINES = 0x3f;
    public static final int TEXT_SETTINGS_BLANK = 0x26;
    public static final int TEXT_BRIEFING_EXPOSED = 0x3e;
    public static final int TEXT_PAUSE = 6;
    /**
     * The briefing lines fill 0x3d to 0x47, eleven consecutive entries.
     */
    public static final int TEXT_BRIEFING_PATROL = 0x3d;
    public static final int TEXT_LEVEL = 0x51;
    public static final int TEXT_HELP_KEYS_TITLE = 0x0e;
    public static final int TEXT_BRIEFING_WOUNDED = 0x45;
    public static final int TEXT_BLUE = 0x3a;
    public static final int TEXT_BRIEFING_VICTORY = 0x47;
    public static final int TEXT_SOUND_OFF = 40;
    public static final int TEXT_LIFE = 0x5a;
    public static final int TEXT_MAP = 0x59;
    public static final int TEXT_HELP_INTRO_BLANK = 0x0d;
    public static final int TEXT_NORMAL = 0x4b;
    public static final int TEXT_PRESS_FIRE_TO_START = 0x2a;
    /**
     * 0x65 is the last entry of STRINGS.
     */
    public static final int TEXT_GAME_START = 0x65;
    public static final int TEXT_ABOUT_WEBSITE = 0x22;
    public static final int TEXT_EASY = 0x4a;
    public static final int TEXT_ABOUT_WEBSITE_LABEL = 0x21;
    /**
     * The about block fills 0x1b to 0x22, with each label and its value in separate entries.
     */
    public static final int TEXT_ABOUT_EMAIL_DOMAIN = 0x20;

    /**
     * The order of this array is the index contract with the constants above.
     */
    private static final String[] STRINGS = new String[]{
        "进入游戏",
        "振动开",
        "振动关",
        "帮助",
        "退出",
        "返回",
        "暂停",
        "继续",
        "重新开始",
        "主菜单",
        "[游戏介绍]",
        "盟军敢死队员，",
        "接受使命的召唤。",
        "",
        "[按键说明]",
        "[移动]",
        "方向键或数字键。",
        "",
        "[开火]",
        "中间键或数字键5",
        "",
        "[菜单]",
        "左软键呼出菜单。",
        "",
        "[选择武器]",
        "数字键0",
        "",
        "[关于]",
        "示例游戏工作室",
        "客服电话：",
        "000-0000000",
        "邮箱：support",
        "@studio.example",
        "网站：",
        "www.studio.example",
        "关卡选择",
        "载入中...",
        "设置",
        "",
        "声音开",
        "声音关",
        "",
        "按发射键开始",
        "战斗开始",
        "火线前沿",
        "深入敌后",
        "激烈交战",
        "消灭敌人",
        "清理阵地",
        "夺回阵地",
        "基地之战",
        "决战前夜",
        "最终决战",
        "默认子弹速度",
        "子弹速度半开",
        "子弹速度全开",
        "红色",
        "绿色",
        "蓝色",
        "游戏结束",
        "锁定",
        "保持警惕，敌人的装甲兵正在本区巡逻！",
        "你的行踪已经暴露，打足十二分精神！",
        "战火纷飞，你已经深入敌后",
        "小心潜入，敌人已经戒严！",
        "骁勇善战，把战火烧向敌人西部！",
        "你已攻入敌人重要防地，防守和反击必然非常强烈！",
        "此刻你已经无所畏惧，战斗还能更残酷些吗",
        "终于打开了敌人秘密基地之门，战斗吧，勇士！",
        "你遍体鳞伤，疲惫不堪，可是，胜利在望了！",
        "装上最后一梭子弹。为了女王和人民！",
        "或许战争永不停息，可是你已经终止了敌人的阴谋。上帝保佑你，英雄！",
        "继续",
        "游戏难度",
        "容易",
        "普通",
        "困难",
        "重新开始",
        "你真的要从头开始吗?",
        "是",
        "否",
        "关卡",
        "多人游戏",
        "玩家",
        "装备",
        "敌人",
        "退出",
        "全屏",
        "图例",
        "地图",
        "生命",
        "得分",
        "高分榜",
        "按键",
        "姓名",
        "关卡",
        "按任意键",
        "你需要开启下一关的钥匙！",
        "尚未开启",
        "快速游戏",
        "盔甲",
        "游戏开始"
    };

    /**
     * A single-row table: every text lives in row 0.
     */
    private static final String[][] STRING_TABLE = new String[][]{STRINGS};

    /**
     * For example, getString(0, TEXT_YES) reads index 0x4f of STRINGS.
     */
    public static String getString(int row, int col) {
        return STRING_TABLE[row][col];
    }
}
