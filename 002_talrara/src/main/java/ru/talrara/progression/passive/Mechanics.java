/*
 * Catalogues each progression mechanic as an enum constant that pairs a category from the nested
 * Kind enum with a fixed description string in Russian. The constructor stores both values in
 * public final fields, so each constant's category and text are set once when the class
 * initializes and cannot change afterwards. NONE is the only constant that uses Kind.NONE, and it
 * carries an empty description. isActive reads only the kind field, which lets callers separate
 * active skills from passive notables and keystones without comparing individual constants.
 */
package ru.talrara.progression.passive;

/**
 * Constants are grouped loosely by kind, but the grouping is not strict. ESTATE_RHYTHM through
 * HOME_HEARTH are NOTABLE yet follow the KEYSTONE block, so a contiguous ordinal range does not
 * capture every constant of one kind. Selecting by category means filtering on the kind field.
 */
public enum Mechanics {
    /**
     * NONE holds Kind.NONE and an empty description. It is the one constant of that kind, and
     * isActive returns false for it, as it does for every passive.
     */
    NONE(Kind.NONE, ""),
    /**
     * NOTABLE constants describe passive bonuses, and their text states concrete numbers such as
     * percentages, seconds and cooldowns. Those numbers are plain text inside the string, and this
     * enum holds no separate numeric field for them, so editing a description changes only the
     * wording stored here.
     */
    STEEL_TEMPO(Kind.NOTABLE, "Полные удары по одной цели за 4 с усиливают следующий удар на 2%, до 3 раз."),
    SWEEPING_STRIKE(Kind.NOTABLE, "Полный удар наносит 15% урона двум ближайшим враждебным существам. Перезарядка: 1 с."),
    EXECUTIONER(Kind.NOTABLE, "+8% ближнего урона существам, у которых осталось меньше 25% здоровья."),
    FIRST_ASSAULT(Kind.NOTABLE, "+10% первого ближнего удара по существу с полным здоровьем."),
    BREAK_FORMATION(Kind.NOTABLE, "Полный удар сильнее отбрасывает и замедляет существо на 1,5 с. Перезарядка цели: 5 с."),
    HOT_BLOOD(Kind.NOTABLE, "Убийство враждебного существа даёт +5% скорости атаки на 5 с; существа Ice and Fire, Mowzie's Mobs и Undead Rising — на 8 с."),
    BRACED_STANCE(Kind.NOTABLE, "Приседание в течение 1 с уменьшает следующий урон от существа на 12%. Перезарядка: 5 с."),
    SECOND_WIND(Kind.NOTABLE, "При падении ниже 30% здоровья даёт 2 сердца поглощения на 8 с. Перезарядка: 90 с."),
    RAISED_SHIELD(Kind.NOTABLE, "Пока щит поднят, урон снарядов и взрывов ниже на 12%. Щиты Epic Knights дополнительно гасят ещё 5%."),
    ARMOR_TRAINING(Kind.NOTABLE, "Четыре надетых элемента брони дают +2 брони; полный комплект Epic Knights, Reldas или Dreadsteel даёт +3."),
    FIRST_WALL(Kind.NOTABLE, "Первый удар существа после 8 с без полученного урона слабее на 15%."),
    SURROUNDED_GUARD(Kind.NOTABLE, "При трёх и более враждебных существах в радиусе 5 блоков входящий урон ниже на 6%."),
    FAR_SIGHT(Kind.NOTABLE, "Урон снаряда растёт на 1% за каждые 4 блока полёта, максимум на 8%."),
    POINT_BLANK(Kind.NOTABLE, "+8% урона снаряда по цели не дальше 4 блоков."),
    AMBUSHER(Kind.NOTABLE, "+12% урона снаряда по существу с полным здоровьем."),
    TRAPPER(Kind.NOTABLE, "Раз в 5 с снаряд замедляет цель на 2 с. Существа Ice and Fire, Mowzie's Mobs и Undead Rising вместо этого получают Замедление II и Слабость I на 3 с."),
    CHASE_TEMPO(Kind.NOTABLE, "Попадание снарядом даёт +5% скорости движения на 3 с."),
    ARROW_RECOVERY(Kind.NOTABLE, "15% вернуть обычную стрелу после попадания. Не действует с «Бесконечностью» и особыми боеприпасами."),
    ARCANE_RESONANCE(Kind.NOTABLE, "Ars Nouveau: +100 к запасу маны. Blood Magic: заполнение сети принимает на 25% больше LP за одно действие."),
    SILENT_RITUAL(Kind.NOTABLE, "После 2 с без движения регенерация маны Ars Nouveau удваивается; движение немедленно прерывает ритуал."),
    ARCANE_WARD(Kind.NOTABLE, "Мана Ars Nouveau принимает магический удар на себя: за 8 маны за единицу урона поглощает 25% удара."),
    OVERFLOWING_HEAL(Kind.NOTABLE, "Избыточное лечение превращается максимум в 2 сердца поглощения. Перезарядка: 20 с."),
    RESTORATION_SIGIL(Kind.NOTABLE, "Раз в 90 с пустая сеть Blood Magic не ранит вас при оплате LP; действие всё равно считается неоплаченным."),
    ARCANE_CONDUIT(Kind.NOTABLE, "Каждое пятое заклинание Ars Nouveau возвращает 40% маны и сокращает перезарядку магического приёма на 2 с; каждая четвёртая оплата Blood Magic расходует вдвое меньше LP."),
    RIGHT_TOOL(Kind.NOTABLE, "Правильный для блока инструмент добывает его на 10% быстрее."),
    CAREFUL_HANDLING(Kind.NOTABLE, "При добыче блока есть 6% вернуть инструменту 1 прочность; для Easy Hammers, Dreadsteel и Epic Knights — 9%. Не действует на боевой износ."),
    ORE_EXPERT(Kind.NOTABLE, "Обычный опыт от добычи руд увеличен на 15%."),
    TEMPERING(Kind.NOTABLE, "Ремонт на наковальне восстанавливает на 10% больше прочности."),
    SMELTER(Kind.NOTABLE, "Извлечение результата из печи даёт 1 очко обычного опыта, не чаще одного раза в 5 с."),
    WORK_RHYTHM(Kind.NOTABLE, "Восемь блоков правильным инструментом за 10 с дают «Спешку I» на 4 с."),
    SURE_STEP(Kind.NOTABLE, "Урон от падения ниже на 20%."),
    MARATHONER(Kind.NOTABLE, "Во время спринта скорость движения выше на 5%."),
    QUICK_REST(Kind.NOTABLE, "После 8 с вне боя естественное восстановление здоровья сильнее на 20%."),
    ESCAPE_STEP(Kind.NOTABLE, "Удар существа ниже 40% здоровья даёт +8% скорости на 3 с. Перезарядка: 30 с."),
    SWIMMER(Kind.NOTABLE, "Скорость плавания выше на 15%."),
    ROAD_KNOWLEDGE(Kind.NOTABLE, "Скорость выше на 5% на тропе, гравии и каменном кирпиче."),
    CULTIVATOR(Kind.NOTABLE, "Зрелый урожай, собранный вручную, иногда даёт один дополнительный обычный плод. Автоматизация, незрелые и поставленные игроком растения не учитываются."),
    VEIN_MEMORY(Kind.NOTABLE, "Подходящий инструмент иногда не теряет прочность. При низкой прочности шанс выше."),
    MASON_RHYTHM(Kind.NOTABLE, "Считаются любые твёрдые блоки, поставленные игроком вручную, включая Structurize, Chisel, Dawn of Time и Fantasy Furniture. Жидкости, растения и воздух исключены. После порога чинится самый изношенный рабочий инструмент на панели; блоки не возвращаются и не копируются."),
    HEARTHBOUND(Kind.NOTABLE, "Через 15 секунд после боя восстанавливает не менее 1 здоровья раз в 5 секунд. Дома также чинит снаряжение."),
    HUSBANDRY(Kind.NOTABLE, "Ручное кормление животных иногда сохраняет одну единицу обычного корма. Машины, раздатчики и редкие предметы не учитываются."),
    COLONY_STEWARD(Kind.NOTABLE, "В привязанной к клану колонии MineColonies добыча, урожай и ручной ремонт эффективнее."),
    IRRIGATION(Kind.NOTABLE, "Блюда Farmer's Delight и Pam's, а также разные блюда подряд дают больше насыщения."),
    HOMESTEAD(Kind.NOTABLE, "Точка возрождения, дом клана, своя территория и привязанная колония считаются домом."),
    SWITCHING_PRESSURE(Kind.NOTABLE, "Полный ближний удар по другой цели в течение 3 с наносит на 8% больше урона."),
    KILLING_MOMENT(Kind.NOTABLE, "Убийство существа ближним ударом сокращает перезарядку активных навыков натиска на 3 с. Срабатывает не чаще раза в 15 с."),
    IRON_WILL(Kind.NOTABLE, "Пережитый удар существа уроном не меньше 20% максимального здоровья даёт 2 сердца поглощения на 6 с. Перезарядка: 45 с."),
    SHIELD_RIPOSTE(Kind.NOTABLE, "После блокирования удара существа следующий полный ближний удар в течение 4 с наносит на 10% больше урона."),
    SWEET_SPOT(Kind.NOTABLE, "Снаряды, пролетевшие от 8 до 16 блоков, наносят на 7% больше урона."),
    PATIENT_SHOT(Kind.NOTABLE, "После 6 с без попаданий снарядом следующее попадание наносит на 12% больше урона."),
    ARCANE_CRESCENDO(Kind.NOTABLE, "Каждое пятое магическое попадание за промежутки не больше 10 с наносит на 20% больше урона."),
    RETALIATING_SIGIL(Kind.NOTABLE, "После полученного магического урона существа следующее магическое попадание в течение 5 с наносит на 12% больше урона."),
    PRACTICED_HAND(Kind.NOTABLE, "После трёх подряд добытых правильным инструментом блоков одного типа такие блоки добываются на 10% быстрее."),
    GOOD_WORK(Kind.NOTABLE, "Извлечение результата из печи сокращает перезарядку активных навыков ремесла на 5 с. Срабатывает не чаще раза в 10 с."),
    TRAIL_RATIONS(Kind.NOTABLE, "Раз в 5 мин еда даёт 2 сердца поглощения на 30 с. Блюда Farmer's Delight и Pam's также дают Регенерацию I на 5 с."),
    DIMENSIONAL_ACCLIMATION(Kind.NOTABLE, "После смены измерения урон враждебных существ ниже на 20% в течение 10 с. Перезарядка: 60 с."),
    /**
     * KEYSTONE constants start here. From BLOOD_OATH through LAST_HORIZON, each description states
     * a bonus followed by a cost introduced by the word «Цена». For example, BLOOD_OATH gives +18%
     * melee damage below 50% health in exchange for 25% weaker healing. The four keystones after
     * LAST_HORIZON list no such cost.
     */
    BLOOD_OATH(Kind.KEYSTONE, "Ниже 50% здоровья: +18% ближнего урона. Цена: получаемое лечение слабее на 25%."),
    UNSTOPPABLE(Kind.KEYSTONE, "Полные ближние удары наносят на 12% больше урона. Цена: урон существ по вам выше на 8%."),
    ROOTED_FORTRESS(Kind.KEYSTONE, "После 1,5 с без движения урон существ ниже на 18%. Цена: скорость движения ниже на 8%."),
    LIVING_BASTION(Kind.KEYSTONE, "+20% максимального здоровья. Цена: ваш урон по существам ниже на 12%."),
    GLASS_ARROW(Kind.KEYSTONE, "+18% урона снарядами. Цена: максимальное здоровье ниже на 12%."),
    DEADLY_DISTANCE(Kind.KEYSTONE, "До 5 блоков: +20% урона снарядами. Цена: дальше 12 блоков урон ниже на 12%."),
    FORBIDDEN_POWER(Kind.KEYSTONE, "+18% магического урона. Цена: максимальное здоровье ниже на 12%."),
    EQUILIBRIUM(Kind.KEYSTONE, "Чередование магического и ближнего удара усиливает новый тип на 12%. Цена: повтор того же типа слабее на 8%."),
    PRICE_OF_KNOWLEDGE(Kind.KEYSTONE, "+25% обычного опыта и +1 удача. Цена: ваш урон по существам ниже на 10%."),
    HEAVY_TOOL(Kind.KEYSTONE, "+20% скорости добычи и +15% эффективности ремонта. Цена: скорость движения ниже на 6%."),
    WITHOUT_HEAVY_ARMOR(Kind.KEYSTONE, "При броне не выше 8: +10% скорости и −20% урона от падения. Цена: при большей броне скорость ниже на 5%."),
    LIGHT_PACK(Kind.KEYSTONE, "При 18 или менее занятых слотах скорость выше на 8%. Цена: при большей поклаже скорость ниже на 4%."),
    THORN_COVENANT(Kind.KEYSTONE, "25% прямого урона возвращается нападающему. Цена: любое лечение вдвое слабее."),
    RELENTLESS_DUELIST(Kind.KEYSTONE, "После полученного ближнего удара ваш следующий ближний удар в течение 5 с сильнее на 35%. Цена: входящие снаряды наносят на 50% больше урона."),
    LONE_FORTRESS(Kind.KEYSTONE, "Прямые ближние атаки не наносят урона. Цена: максимум здоровья равен 1; все остальные источники остаются смертельными."),
    BORROWED_ARMOR(Kind.KEYSTONE, "Во время приседания каждая единица брони даёт +1% ближнего урона, до +30%. Цена: скорость движения ниже на 12%."),
    PROJECTILE_GHOST(Kind.KEYSTONE, "После 0,6 с непрерывного движения следующий снаряд проходит сквозь вас. Перезарядка: 8 с. Цена: ближний урон по вам выше на 35%."),
    EAGLE_DEBT(Kind.KEYSTONE, "Первый снаряд после 4 с без попаданий наносит +75% урона. Цена: повторные попадания наносят на 30% меньше."),
    NULL_AEGIS(Kind.KEYSTONE, "Первый магический удар полностью гасится. Перезарядка: 15 с. Цена: прямой ближний урон выше на 40%."),
    ARCANE_OVERLOAD(Kind.KEYSTONE, "Чередование магического и ближнего попадания даёт +30%. Цена: повтор того же типа наносит на 35% меньше."),
    IRON_ECONOMY(Kind.KEYSTONE, "Каждая единица брони даёт +1% урона, до +20%. Цена: лечение слабее на 35%, скорость ниже на 10%."),
    MASTERWORK_DEBT(Kind.KEYSTONE, "+2 удачи и +20% обычного опыта. Цена: входящий урон выше на 20%."),
    PHASE_WALKER(Kind.KEYSTONE, "После 0,6 с непрерывного движения урон снарядов и магии ниже на 50%. Цена: стоя на месте, вы получаете на 25% больше урона."),
    LAST_HORIZON(Kind.KEYSTONE, "Дальше 512 блоков от мирового спавна урон по существам выше на 25%. Цена: лечение слабее на 25%."),
    /**
     * DEEP_ROOTS and PACIFIST_COVENANT carry the same rule text, a 12% higher chance to return
     * eaten common food, and differ only in their leading title phrase. Their kind and description
     * therefore say little to tell them apart; the constant itself is the distinguishing value.
     */
    DEEP_ROOTS(Kind.KEYSTONE, "Тяжёлый обоз: съеденная еда обычной (серой) редкости возвращается в инвентарь на 12% чаще. Золотая, зачарованная, магическая еда и амброзия исключены."),
    QUIET_LIFE(Kind.KEYSTONE, "Приготовленная еда восстанавливает ещё 1 голод. Магические и искусственные расходники не сохраняются."),
    PACIFIST_COVENANT(Kind.KEYSTONE, "Ничего не пропадает: съеденная еда обычной (серой) редкости возвращается в инвентарь на 12% чаще. Золотая, зачарованная, магическая еда и амброзия исключены."),
    LORD_OF_HOMESTEAD(Kind.KEYSTONE, "Домосед: дома лечение после боя сильнее на 35%, а ручная стройка чинит на 1 прочность больше."),
    /**
     * These four constants are NOTABLE even though they sit after the keystones. Each description
     * opens with a short title phrase ending in a colon, which the earlier notables do not do.
     */
    ESTATE_RHYTHM(Kind.NOTABLE, "Походный список: в одной рабочей серии выполните действия трёх видов из четырёх — земледелие, добыча, строительство, мирная магия. Это включает ускоренный ремонт от сплетений; работа не даёт Славу."),
    FARMERS_HAND(Kind.NOTABLE, "Сытный стол: разные полноценные блюда подряд дают больше насыщения; повторение одного блюда дополнительной пользы не даёт."),
    STONE_VOICE(Kind.NOTABLE, "Укладка припасов: наличие Sophisticated Backpack в инвентаре добавляет 5% к шансу вернуть съеденную еду обычной (серой) редкости."),
    HOME_HEARTH(Kind.NOTABLE, "Возвращение с дороги: после пути дальше 96 блоков чинит рабочее снаряжение. Перезарядка: 10 минут."),

    /**
     * ACTIVE constants are the only ones for which isActive returns true. Each description begins
     * with «Активный:» and ends with its base cooldown in seconds, for example 18 s for BATTLE_CRY
     * and 180 s for FIELD_REPAIR.
     */
    BATTLE_CRY(Kind.ACTIVE, "Активный: на 2 секунды готовит ответ. Один настоящий вражеский удар ослабляется и открывает короткое окно для рывка и усиленной контратаки по тому же врагу. Базовая перезарядка: 18 с."),
    HOLD_THE_LINE(Kind.ACTIVE, "Активный: защитная стойка против существ; выбранная руна определяет подвижность, силу и длительность. Базовая перезарядка: 40 с."),
    ARROW_RAIN(Kind.ACTIVE, "Активный: накрывает выбранную область градом настоящих стрел. Повторные попадания по одной цели ослабевают. Базовая перезарядка: 20 с."),
    ARCANE_FOCUS(Kind.ACTIVE, "Активный: заряжает следующие магические попадания Ars Nouveau, Blood Magic и других источников магии. Базовая перезарядка: 25 с."),
    FIELD_REPAIR(Kind.ACTIVE, "Активный: за железный слиток чинит предмет и временно защищает его прочность; модовое снаряжение получает профильный эффект. Базовая перезарядка: 180 с."),
    /**
     * FORCED_MARCH closes the constant list with a semicolon, which Java requires before the
     * fields and constructor that follow. A new constant added at the end goes before that
     * semicolon, and the previous last constant then needs a comma.
     */
    FORCED_MARCH(Kind.ACTIVE, "Активный: только вне боя ускоряет поход; атака или полученный урон прекращают марш. Базовая перезарядка: 35 с.");

    /**
     * Category consulted by isActive. It is final and assigned once in the constructor, so a
     * constant cannot change kind at runtime.
     */
    public final Kind kind;
    /**
     * Description text in Russian. It is public and final, so it can be read directly but never
     * reassigned. NONE is the one constant whose value is an empty string.
     */
    public final String description;

    /**
     * Nested category enum. NONE marks the placeholder constant, NOTABLE and KEYSTONE mark passive
     * effects, and ACTIVE marks skills whose descriptions state a base cooldown.
     */
    public enum Kind { NONE, NOTABLE, KEYSTONE, ACTIVE }

    /**
     * Enum constructors are implicitly private, so the two arguments come only from the constant
     * declarations above, in the order kind first, then description.
     */
    Mechanics(Kind kind, String description) {
        this.kind = kind;
        this.description = description;
    }

    /**
     * Compares kind by reference, which is reliable for enum values because each value is a single
     * instance. For example, ARROW_RAIN returns true, while BLOOD_OATH, HOME_HEARTH and NONE
     * return false.
     */
    public boolean isActive() {
        return kind == Kind.ACTIVE;
    }
}
