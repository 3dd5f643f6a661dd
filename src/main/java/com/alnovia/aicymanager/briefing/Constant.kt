/*
 * Supplies fixed values and no logic: a JSON text of default card configuration, six short key
 * strings and a nested pair of strings. The JSON mixes numeric settings, lists of package names,
 * greeting texts for 15 holidays and 24 jieqi, a flat quotes array and 14 default card entries, so
 * a reader must parse it before using any field. Its lists repeat values by exact text: the single
 * zeroDefault value equals the path of the 日程 default card, and both zeroClear packages also
 * appear in app and in wakeUpName, so an edit to one copy is not carried over to the others. The
 * holiday 清明节 and the jieqi 清明 are separate entries with different names, so a lookup by exact
 * name keeps them apart. Every member is a const val, so its literal is inlined at each use and a
 * changed value reaches only recompiled code.
 */
package com.alnovia.aicymanager.briefing

/**
 * Singleton with no state. DATA_CONFIG is a raw triple-quoted string, so Kotlin applies no
 * escapes: each \n in the greeting texts reaches the JSON parser as a backslash and an n, and the
 * parser turns that pair into a line break. The raw text also keeps its indentation and line
 * breaks, which JSON ignores between tokens. Field types differ: version is a JSON string, while
 * expire, serverNumber, serverTimes, frequencyControl and trigger are integers. Every content
 * array holds three texts except the one for 芒种, which holds two. Default entries use priority 10
 * or 2, and only 实况天气 has widthModel.
 */
object Constant {

    // 默认卡片资源配置
    const val DATA_CONFIG = """
     {
        "version": "18",
        "expire": 24,
        "serverNumber": 4,
        "serverTimes": 10,
        "frequencyControl": 18,
        "zeroClear": ["com.meizu.sceneinfo","com.meizu.net.pedometer"],
        "zeroDefault": ["com.meizu.flyme.calendar.widget.aicy.AicyAgendaWidgetProvider"],
        "trigger": 6,
        "wakeUpName": ["com.android.calendar", "com.meizu.sceneinfo", "com.meizu.notepaper", "com.meizu.net.pedometer", "com.meizu.widgetdemo"],
        "app": ["com.meizu.flyme.weather", "com.android.calendar", "com.meizu.net.pedometer", "com.meizu.assistant", "com.meizu.suggestion", "com.meizu.media.gallery", "com.meizu.sceneinfo", "com.meizu.notepaper"],
        "holiday": [{
                        "name": "元旦节",
                         "content": ["元旦节快乐～\n新岁启封，愿你新年胜旧年，笑口常开🎉","元旦节快乐～\n新年开机仪式：删除烦恼，缓存幸福💻｜", "元旦节快乐～\n元启新岁，旦夕皆欢。长乐未央，顺颂时宜"]
                     },{
                        "name": "春节",
                         "content": ["过年啦～\n锣鼓喧天迎新春，祝你红红火火，好运连连🎉","春节快乐～\n正在为您预载全年好运...下载进度100%", "新春快乐～\n岁纳祯祥家兴旺，春迎福瑞户安康🍊"]
                     },{
                        "name": "元宵节",
                         "content": ["元宵节快乐～\n花灯璀璨闹元宵，祝你团团圆圆，喜气洋洋🎊","元宵佳节，愿你的生活如花灯般璀璨，如汤圆般甜蜜🎉", "月儿圆圆挂天边，元宵佳节乐无边。愿你笑口常开，幸福永远😊"]  
                     },{
                        "name": "清明节",
                         "content": ["春风拂面过清明，愿你踏青赏春，心情舒畅🌸","春风拂面过清明，愿你在这春日里，心怀暖阳，岁月无恙🌸", "清明时节，愿你的心灵像这春天一样，清澈透明，充满阳光🌸"] 
                     },{
                        "name": "劳动节",
                         "content": ["五一劳动乐融融，祝你收获满满，快乐无穷💪","劳动节快乐，愿你的努力化作甜蜜果实，幸福满满💖", "五一佳节，愿你的付出收获满满，生活如诗如画🎨"]  
                     },{
                        "name": "端午节",
                         "content": ["端午安康\n龙舟竞渡过端午，祝你粽香情长，快乐无疆","端午安康\n龙舟破浪迎端午，愿你心情舒畅，万事顺意", "端午安康\n粽香四溢过端午，愿你笑口常开，好运连连"] 
                     },{
                        "name": "儿童节",
                         "content": ["六一快乐，愿你童心永在，笑颜如花🎉","六一快乐，愿你的心中永远住着一个爱笑的小孩😊", "六一儿童节，愿你的每一个梦想都能自由飞翔🎈"]  
                     },{
                        "name": "七夕节",
                         "content": ["七夕快乐\n愿你的每一天都充满爱的甜蜜，幸福无边💖","七夕快乐\n愿你在这浪漫的节日里，收获满满的爱与温暖❤️","七夕佳节\n愿你的爱情故事，像最美的诗篇，温柔又动人📖"] 
                     },{
                        "name": "中秋节",
                         "content": ["中秋快乐\n明月高悬庆中秋，祝你月圆人圆，快乐无边🌕","中秋佳节\n愿你在这中秋夜，与家人共享团圆，笑语欢声🤗", "中秋佳节\n愿你的每一个梦想，都能在中秋的月光下实现✨"]  
                     },{
                        "name": "重阳节",
                         "content": ["秋高气爽过重阳，祝你登高望远，福寿安康","重阳佳节，愿你的生活如秋日的果实，硕果累累🎉", "重阳节，愿你的生活如秋日的天空，高远而澄澈✨"]  
                     },{
                        "name": "国庆节",
                         "content": ["国庆佳节喜洋洋，祝你幸福安康，欢度时光🎊","国庆佳节，愿你的每一步都坚定有力，走向美好未来🚀", "国庆到，愿你的每一天都像国庆的天空，晴空万里🌈"]  
                     },{
                        "name": "万圣节",
                         "content": ["万圣狂欢节，祝你糖果满满，欢乐无边🎃","万圣节到，愿你的生活像南瓜灯一样，温暖又明亮🎃", "万圣节快乐，愿你的生活如万圣夜一样，精彩纷呈🎉"]  
                     },{
                        "name": "圣诞节",
                         "content": ["圣诞钟声敲响，祝你圣诞快乐，幸福满溢🎄","圣诞到，愿你的生活如圣诞树一样，挂满幸福的彩灯🎄", "圣诞到，愿你的每一个梦想都能在圣诞的星光下实现✨"]  
                     },{
                        "name": "腊八节",
                         "content": ["腊八快乐\n腊八粥香暖人心，祝你粥香四溢，好运相伴","腊八快乐\n腊八粥暖，愿你的世界充满温馨与美好", "腊八节至，愿你生活如腊八粥般甜蜜，幸福满满"]  
                     },{
                        "name": "小年",
                         "content": ["糖瓜甜蜜迎小年，祝你笑口常开，福气满满🍬","小年快乐\n愿你的生活如糖瓜般，甜在心头", "小年到，愿你的每一天都充满阳光和欢笑☀️"]  
                     }
                    ],
        "jieqi": [{
                        "name": "立春",
                        "content": ["今日立春\n立春至，愿你春风拂面，心生欢喜","今日立春\n愿你的每一个梦想都能在春风中绽放，如诗如画", "立春到，愿你的生活如春日般美好，幸福常伴"]  
                    },{
                        "name": "雨水",
                        "content": ["今日雨水\n雨水来，愿你心如雨后晴空，澄澈安宁","今日雨水\n雨水来，愿你的世界充满春雨的清新，幸福满满", "雨水至\n愿你的生活如春雨般细腻，温柔以待"]  
                    },{
                        "name": "惊蛰",
                        "content": ["今日惊蛰\n惊蛰时，愿你被温柔唤醒，开启新程","惊蛰至，愿你的每一个梦想都能如春雷般响亮", "今日惊蛰\n愿你在这春雷声中，找到前行的力量"]  
                    },{
                        "name": "春分",
                        "content": ["今日春分\n春分到，愿你春光满目，岁月悠长","今日春分\n愿春光洒满你的旅途，幸福与你同行", "今日春分\n愿春光拂过你的脸颊，带来无尽的温暖与喜悦"]
                    },{
                        "name": "清明",
                        "content": ["今日清明\n清明至，愿你心清景明，一切顺遂","清明来，愿春风轻拂你的脸庞，带来满满的安宁与希望", "清明到，愿你的心中住着一片宁静的春光，温暖又明亮"]  
                    },{
                        "name": "谷雨",
                        "content": ["今日谷雨\n谷雨时，愿你雨润心田，岁岁平安","谷雨来，愿你的心中住着一片雨后的晴空，温暖又明亮", "谷雨到，愿春雨滋润你的心田，带来满满的幸福与希望"]  
                    },{
                        "name": "立夏",
                        "content": ["今日立夏\n立夏来，愿你夏日悠长，温暖如初","立夏来\n愿夏风拂过你的脸庞，带来满满的温暖与希望", "立夏至，愿你的每一天都如夏日般明媚，笑容灿烂"]  
                    },{
                        "name": "小满",
                        "content": ["今日小满\n小满至，愿你小满生活，幸福满满","小满到，愿你的生活如夏日般热烈，幸福无边", "小满至，愿你小满生活，幸福满满"]  
                    },{
                        "name": "芒种",
                        "content": ["今日芒种\n芒种忙，愿你忙而不乱，收获满满","芒种时，愿你的每一天都如夏日般明媚，笑容灿烂"]  
                    },{
                        "name": "夏至",
                        "content": ["今日夏至\n夏至至，愿你夏风拂面，清凉相伴","今日夏至\n夏至日最长，愿您幸福满满，好运常伴", "今日夏至\n蝉鸣树荫夏日长，愿您心静自然凉，悠然自得"]  
                    },{
                        "name": "小暑",
                        "content": ["今日小暑\n小暑至，愿你心有清凉，岁月静好","今日小暑\n一碗冰粉解暑热，愿您生活甜美，无忧无虑", "今日小暑\n小暑时节热浪袭，愿您福泽深厚，好运连连"]  
                    },{
                        "name": "大暑",
                        "content": ["今日大暑\n大暑热，愿你心静自然凉，安然度夏","今日大暑\n荷花绽放夏正浓，愿您如花般优雅，自在安然", "今日大暑\n西瓜解暑正当时，愿您生活甜美，清凉一夏"]  
                    },{
                        "name": "立秋",
                        "content": ["今日立秋\n立秋来，愿你秋风送爽，万事胜意","今日立秋\n一叶知秋立秋至，愿您如秋风清爽，自在悠然", "今日立秋\n立秋启新篇，愿您心怀梦想，勇往直前"]  
                    },{
                        "name": "处暑",
                        "content": ["今日处暑\n处暑至，愿你暑气消散，秋意渐浓","今日处暑\n秋菊绽放正当时，愿您如花般优雅，幸福美满", "今日处暑\n 暑气渐消秋意浓，愿您心静如水，岁月安好"]  
                    },{
                        "name": "白露",
                        "content": ["今日白露\n白露至，愿你露凝秋色，温暖相伴","今日白露\n桂花飘香秋正浓，愿您生活芬芳，心想事成", "今日白露\n清晨白露凝秋草，愿您心怀感恩，岁月静好"]  
                    },{
                        "name": "秋分",
                        "content": ["今日秋分\n秋分到，愿你秋色平分，岁月温柔","今日秋分\n秋分日，万物和，愿您家庭和睦，事业顺遂", "今日秋分\n枫叶红，秋草黄，愿您如秋色绚烂，前程似锦"]  
                    },{
                        "name": "寒露",
                        "content": ["今日寒露\n寒露至，愿你露寒心暖，幸福安康","今日寒露\n寒露时节，愿你的烦恼如寒露般消散，快乐如秋风般拂面而来", "寒露至，秋意深，愿你的生活如秋日的暖阳，温暖而明亮"]  
                    },{
                        "name": "霜降",
                        "content": ["今日霜降\n霜降来，愿你霜降心暖，岁岁平安","今日霜降\n霜降到来，愿你像秋日的枫叶，红透岁月，温暖时光", "霜降至，秋意浓，愿你的生活如秋日的晚霞，绚烂而美好"]  
                    },{
                        "name": "立冬",
                        "content": ["今日立冬\n立冬至，愿你冬日暖阳，岁岁常欢","立冬时节，愿你的烦恼如冬风般吹散，快乐如冬火般温暖", "立冬快乐，愿你在这个寒冷的节气里，收获满满的温暖与希望"]  
                    },{
                        "name": "小雪",
                        "content": ["今日小雪\n小雪至，愿你雪落无声，岁月静好","小雪时节，愿你的烦恼如雪花般融化，快乐如冬日暖阳般温暖", "小雪至，冬意浓，愿你的生活如冬日的雪花，纯洁而美好"] 
                    },{
                        "name": "大雪",
                        "content": ["今日大雪\n大雪至，愿你冬日暖阳，岁岁常欢","大雪至，冬意深，愿你的生活如冬日的雪景，宁静而美好", "大雪快乐，愿你在这个寒冷的节气里，收获满满的温暖与安宁"]  
                    },{
                        "name": "冬至",
                        "content": ["今日冬至\n冬至至，愿你冬至团圆，幸福满满","今日冬至\n冬至来临，愿你的生活如冬日的炉火，虽寒风凛冽，却温暖如初", "今日冬至\n冬至时节，愿你像冬日的暖阳，温暖自己，也温暖他人，岁月静好"]  
                    },{
                        "name": "小寒",
                        "content": ["今日小寒\n小寒至，愿你心有暖阳，不畏严寒","小寒至，愿你的心中有爱，手中有暖，即使寒风凛冽，也能温暖如春", "小寒快乐，愿你在这个寒冷的节气里，收获满满的温暖与安宁，岁月静好"]  
                    },{
                        "name": "大寒",
                        "content": ["今日大寒\n大寒至，愿你寒尽春生，岁岁平安","今日大寒\n大寒岁底庆团圆，愿您心怀感恩，岁月安好", "今日大寒\n梅花绽放大寒时，愿您如花般坚韧，前程似锦"]  
                    }
                    ],
        "quotes": ["风很温柔，花很浪漫，你很特别🌹","简单点，糊涂点，开心点😊","风自由，云随意，你无价🌟","春有信，花不误，岁无忧🌼","醒亦欢，醉亦喜，聚亦甜🍷","去打破常规，去点燃星辰🔥","去丢掉标签，去成为野风🌪️","去野蛮生长，去惊艳时光🌱",
                   "去放空自己，去遇见奇迹🌌","敬过往，爱当下，向未来🌆","温柔接纳，允许万物自然生长🎋","垂眸浅笑，容星光在眉间跳跃✨","静默凝视，让时光在指缝发芽🌱","摊开掌心，由阳光在纹路漫步☀️","肩膀放松下，阳光正好落下来🌞","微笑一下，世界也跟着明亮☀️",
                   "呼吸放慢，感受此刻的轻盈🌬️","脚步放轻，生活自会有回响👣","若你决定灿烂，山无遮，海无拦，勇敢奔赴心之所向☄️","若你忠于自我，世如洪，我如磐，任它浪潮千百万般🌊","若你心怀炽热，光破晓，夜退散，执意点燃万里荒原🔥","若你生有翅膀，逆风行，负光翔，阴影永远追不上光🦅",
                   "晴雨交替是规律，披星戴月是选择，笑对风云是境界","云卷云舒是风景，拨云见日是坚持，坐看云起是逍遥","得失成败是寻常，卧薪尝胆是选择，淡泊明志是通透","酸甜苦辣是滋味，细品慢尝是雅致，回味无穷是境界","四季更迭是轮回，破土而出是勇气，傲雪凌霜是风骨",
                   "把今天过好，不让遗憾来打扰","分分甜分分暖分分甜暖🍯","事事成事事旺事事成旺🎋","吃得饱，想的少，天天开心没烦恼✨","睡得香，笑得多，日日舒心乐呵呵🌙","多读书，多看报，少吃零食多睡觉😴","🍃删繁就简，敛慧藏拙，眉间落清欢","🌿淡看浮华，静守本真，唇畔染茶香",
                   "🍂舍却浓艳，沉淀风骨，袖底藏秋声","🎐卸下重彩，聆听本心，檐角系风铃","朝踏云梯摘星辰，暮枕闲书钓晚风","晨抚瑶琴饮清露，夜揽星河入梦舟","午憩松荫听鹤语，夕披霞色数归鸿","夏汲幽泉烹素月，冬围红炉煨禅音","🍃往春天里走，要灿烂，更要自由",
                   "🦋往花丛中飞，要绚烂，更要轻盈","🌾往麦浪中躺，要金黄，更要坦荡","🗻往山巅上攀，要壮阔，更要孤勇","首先你要开心，其次都是其次","首先你要自由，其他都是选项","世间美好，与你环环相扣🌍","四季温柔，与你岁岁相伴🌸","万物可爱，与你环环相拥🌎",
                   "星河璀璨，与你心心相印✨","生活再平凡，也是限量版💎","日子再普通，也是绝版光景✨","笑容再简单，也是无价珍藏😊","努力再微小，也是独家勋章🏆","你我再平凡，也是绝无仅有💖","好事总会发生在下一个转弯🌀","答案总写在下一页书角📖","花开总在下一季风来时🌺",
                   "让花成花，让树成树","喜欢什么干什么，干什么成什么💪","热爱什么追逐什么，追逐什么成就什么✨","向往什么奔赴什么，奔赴什么征服什么⚡", "成为什么闪耀什么，闪耀什么照亮什么💎","没关系，我知道你在渐入佳境","别急，我看出你在厚积薄发🌱","放心，你正走在正确的路上🛤️",
                   "我懂，你在酝酿一场绽放🌸","微笑，你比昨天更好了✨","风格不被定义，你爱即高级🌸","穿搭不受局限，自在就是高定👗","活法没有模板，真实最为珍贵💎","人生不由打分，尽兴即是满分🎯","尊重所有的声音，但只成为自己🌟","遇见形色的人们，但只成为唯一的你🌟","感受纷繁的情绪，但只保留你的本色🎨","观察百态的人生，但只活出你喜欢的模样🪞"],
        "default": [ {
                        "summary": "瞄一眼当前的步数成果闭环健康打卡",
                        "path": "com.meizu.net.pedometer.widget.AicyHelperWidget",
                        "name": "实时计步统计",
                        "packageName": "com.meizu.net.pedometer",
                        "priority": 10,
                        "tips": "行走是动态的冥想，用脚步丈量焦虑的边界"
                      },
                      {
                        "summary": "看看从图库打捞出来的美好画面",
                        "path": "com.meizu.media.gallery.widget.aicy.AicyWidget",
                        "name": "精彩时刻",
                        "packageName": "com.meizu.media.gallery",
                        "priority": 10,
                        "tips": "美好的时刻总是值得被记录的"
                        },
                        {
                        "summary": "查看整理好的行程信息确认出行计划",
                        "path": "com.meizu.suggestion.widget.am.AmSmartTravelProvider",
                        "name": "智慧出行",
                        "packageName": "com.meizu.suggestion",
                        "priority": 2,
                        "tips": "愿阳光铺满轨道，让每一次抵达，都成为温暖的回忆"
                    },
                    {
                        "summary": "回顾藏在笔记里面的小灵光",
                        "path": "com.meizu.flyme.notepaper.app.NotesAicyManagerWidgetProvider",
                        "name": "笔记",
                        "packageName": "com.meizu.notepaper",
                        "priority": 10,
                        "tips": "那些被你用心记下的字句，都是时光留给未来的温柔线索"
                    },
                    {
                        "summary": "戳戳待办清单查看今日必做任务",
                        "path": "com.meizu.todolist.widget.TodoAicyManagerAppWidgetProvider",
                        "name": "待办",
                        "packageName": "com.meizu.notepaper",
                        "priority": 10,
                        "tips": "任务总能一件一件的完成"
                    },
                    {
                        "summary": "翻翻收藏夹里面被藏起来的宝藏",
                        "path": "com.alnovia.memory.widget.CollectAicyManagerWidgetProvider",
                        "name": "收藏",
                        "packageName": "com.meizu.notepaper",
                        "priority": 10,
                        "tips": "回顾下内容，发现那些收藏的惊喜"
                    },
                    {
                        "summary": "查查日程上规划好的行程安排",
                        "path": "com.meizu.flyme.calendar.widget.aicy.AicyAgendaWidgetProvider",
                        "name": "日程",
                        "packageName": "com.android.calendar",
                        "priority": 10,
                        "tips": "提前规划，做好准备"
                    },
                    {
                        "summary": "数数日历上重要日子的可爱倒计时",
                        "path": "com.meizu.flyme.calendar.widget.aicy.AicyCountdownWidgetProvider",
                        "name": "倒数日",
                        "packageName": "com.android.calendar",
                        "priority": 2,
                        "tips": "倒数日提醒"
                    },
                    {
                        "summary": "查查纪念日提醒等待收获暖心小惊喜",
                        "path": "com.meizu.flyme.calendar.widget.aicy.AicyAnniversaryWidgetProvider",
                        "name": "纪念日",
                        "packageName": "com.android.calendar",
                        "priority": 2,
                        "tips": "记住这个美好的日子"
                    },
                    {
                        "summary": "留意生日提醒及时准备祝福和礼物",
                        "path": "com.meizu.flyme.calendar.widget.aicy.AicyBirthdayWidgetProvider",
                        "name": "生日",
                        "packageName": "com.android.calendar",
                        "priority": 2,
                        "tips": "生日提醒"
                    },
                    {
                        "summary": "瞅瞅用机时长注意让眼睛休息会儿",
                        "path": "com.meizu.digitalwellbeing.appwidget.DigitalWellbeingWidgetProvider4X2InAicy",
                        "name": "数字健康",
                        "packageName": "com.meizu.sceneinfo",
                        "priority": 10,
                        "tips": "使用手机过程中注意用眼休息"
                    },
                    {
                        "summary": "关注贴心天气小提醒",
                        "path": "com.hy.weather.mz.WeatherWidgetAicyProvider",
                        "widthModel": 1,
                        "name": "实况天气",
                        "packageName": "com.meizu.flyme.weather",
                        "priority": 10,
                        "tips": "及时了解天气信息，为出行、穿衣等活动做好准备"
                    },
                    {
                        "summary": "关注贴心天气小提醒",
                        "path": "com.hy.weather.mz.WeatherWidgetAicy4x2Provider",
                        "name": "24小时天气",
                        "packageName": "com.meizu.flyme.weather",
                        "priority": 10,
                        "tips": "及时了解天气信息，为出行、穿衣等活动做好准备"
                    },
                    {
                        "summary": "接收最新通勤路况选择最顺畅的路出发",
                        "path": "com.meizu.assistant.feature.commuter.CommuterWidgetProvider",
                        "name": "通勤",
                        "packageName": "com.meizu.assistant",
                        "priority": 2,
                        "tips": "通勤路上，注意安全"
                    }
                ]
}
    """
    /**
     * The six KEY_ values below are all distinct strings. Anything keyed by them matches on the
     * exact text, not on the constant name, so two constants given the same value would refer to
     * the same entry.
     */
    const val KEY_UPDATE_CACHE = "update_cache"
    const val KEY_WEATHER_CACHE = "weather_cache"
    /**
     * Unlike the other five KEY_ values, this one has a key_ prefix, and it has to be used exactly
     * as written.
     */
    const val KEY_CONFIG = "key_config"
    const val KEY_TIMER = "timer"
    const val KEY_COUNT = "count"
    const val KEY_UPDATE_TIME = "update_time"

    /**
     * Groups two strings under one extra name level, so they are written as
     * Constant.CapsuleMethod.VOICE_PKG and Constant.CapsuleMethod.AI_QUERY. Like its parent, it
     * holds no state.
     */
    object CapsuleMethod {
        /**
         * A package name in reverse-domain form. It does not appear in any package list inside
         * DATA_CONFIG.
         */
        const val VOICE_PKG = "com.meizu.voiceassistant"
        const val AI_QUERY = "ai_query"
    }

}
