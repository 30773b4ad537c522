/*
 * Builds, once at class load, a table of three rune variants for every active mastery ability;
 * each variant has a name, a description, a power value, and cooldown and duration scaling against
 * the ability's base values. Abilities whose networkId falls inside the 24 legacy rows read every
 * value from parallel per-ability arrays. Later abilities take their name and description from the
 * advanced tables and use fixed multipliers chosen by variant. Callers fetch a prebuilt entry
 * through get, then read cooldownMillis and durationMillis, which turn the stored ratios or
 * authored ticks into milliseconds.
 */
package ru.talrara.progression.passive;

/**
 * Immutable rune entry: every field is final and set in the private constructor, so the shared
 * catalog instances can be handed out without copying.
 */
public final class RuneDefinition {
    /**
     * Rows are indexed by ability networkId and columns by variant 0..2; the four arrays below
     * follow the same layout, and buildCatalog throws if any legacy row does not hold exactly
     * three entries.
     */
    private static final String[][] NAMES = {
            {"Око за око", "Преследователь", "Не сломить"},
            {"Неподвижный бастион", "Укрытие", "Накопленный ответ"},
            {"Плотный залп", "Заградительный огонь", "Пригвождающий дождь"},
            {"Эхо", "Сбережение", "Перегрузка"},
            {"Точная работа", "Родной материал", "Закалка"},
            {"Попутчики", "Спринтер", "Выносливость"},
            {"Воронка", "Разлом", "Второй удар"},
            {"Упрямство", "Рука защитника", "Не отступать"},
            {"Дымовая завеса", "Воздушный выстрел", "Шипы"},
            {"Имплозия", "Охранный круг", "Цепной разряд"},
            {"Усиление", "Самое слабое звено", "Походный кузнец"},
            {"Лёгкая поступь", "Застрельщик", "Знание дорог"},
            {"Пронзание", "Кровавый след", "Авангард"},
            {"Полное очищение", "Неудержимый", "Ответный натиск"},
            {"Ответный удар", "Зеркальный щит", "Заслон"},
            {"Железный круг", "Поединок", "Командир"},
            {"Цепная стрела", "Зазубрина", "Слом оружия"},
            {"Опасная добыча", "Слабое место", "Общее зрение"},
            {"Дальний скачок", "Возврат", "Остаточный след"},
            {"Призма", "Поглощение", "Купол"},
            {"Антидот", "Хирург", "Огнеборец"},
            {"Форсаж", "Осторожная работа", "Ритм мастера"},
            {"Второй порыв", "Тяжёлая посадка", "Дальний перелёт"},
            {"Привал", "Неприкосновенный запас", "Чистое дыхание"}
    };
    /**
     * Same row and column layout as NAMES; buildCatalog rejects the catalog if this array's row
     * count differs from NAMES.
     */
    private static final String[][] DESCRIPTIONS = {
            {"Полученный удар смягчается слабее, зато ответная контратака значительно мощнее.",
                    "Ответный рывок достаёт дальше и лучше наказывает лучников и магов, но усиление удара немного ниже.",
                    "Если принятый удар оставил меньше 30% здоровья, успешная контратака даёт короткую умеренную защиту."},
            {"Почти лишает подвижности, зато превращает строй группы в бастион против ударов существ.",
                    "Короткая подвижная стойка: меньше защиты, но можно менять позицию и прикрывать соклановцев.",
                    "Поглощённый урон накапливается; следующий прямой удар высвобождает ответ, но не сильнее удвоенного удара."},
            {"Стрелы ложатся плотнее и допускают больше эффективных попаданий по одной цели, но накрывают меньшую область.",
                    "Залп накрывает заметно большую область и равномернее распределяет стрелы, уступая в плотности у центра.",
                    "Стрелы наносят меньше урона, зато заметно замедляют поражённых врагов; боссы сохраняют подвижность."},
            {"Три усиленных магических попадания повторяют 30% итогового урона эхом через 0,6 с.",
                    "Пять зарядов; каждый третий каст Ars возвращает 50% маны, а третья трата Blood Magic — половину LP.",
                    "Одно перегруженное попадание значительно сильнее, но после него на колдуна ложится магическая усталость."},
            {"Чинит предмет примерно на 16% и отменяет следующие 16 потерь прочности.",
                    "Модовый инструмент или оружие чинится на 25% и получает профильное усиление.",
                    "Небольшая починка и 20 защищённых применений; модовое оружие наносит больше урона."},
            {"Походный темп передаётся четырём соклановцам рядом с 70% вашей силы.",
                    "Самый быстрый семисекундный марш для короткого перехода; любой бой обрывает его.",
                    "Длинный марш: первый полученный удар ослабляется на 45% и не сбивает темп, следующий уже остановит марш."},
            {"Стягивает обычных врагов к вам, превращает силу попаданий в щит; боссы вместо перемещения слабеют.",
                    "Фронтальный разлом наносит усиленный удар, отбрасывает и надолго ослабляет врагов перед вами.",
                    "Первый толчок отбрасывает, второй импульс через 0,9 с стягивает врагов и повторно ломает строй."}
            ,
            {"При здоровье не выше 35% создаёт вам щит до 16% максимального здоровья.",
                    "Щит получает участник клана с наименьшей долей здоровья рядом.",
                    "Меньший щит вам и восстановление здоровья в течение 6 с."},
            {"Рывок назад, сброс преследования обычных существ и сильное замедление рядом.",
                    "Самый дальний воздушный отрыв, но короткое окно ускорения.",
                    "Короткий отрыв с самым долгим окном скорости."},
            {"Наследует недавний магический удар, наносит урон и стягивает обычных врагов.",
                    "Превращает недавний магический удар в щит до 18% максимального здоровья.",
                    "Бьёт до восьми целей; Blood Magic оставляет иссушение, иная магия — замедление."},
            {"Даёт группе накладки и Сопротивление; вне боя понемногу чинит весь ваш комплект.",
                    "Выбирает союзника с самой слабой бронёй, чинит худшую часть и защищает только его.",
                    "Тяжёлая броня Epic Knights, Reldas или Dreadsteel создаёт дополнительный групповой щит."},
            {"Оставляет шесть безопасных точек пути: скорость, прыжок и защита от падения получают прошедшие соклановцы.",
                    "Короткий быстрый след; бафф передаётся только игрокам, действительно прошедшим по маршруту.",
                    "Самый долгий след для разведки и возвращения группы."},
            {"Рывок вперёд готовит один сокрушительный ближний удар и замедляет цель.",
                    "Всегда тратит 4% текущего здоровья; попадание возвращает 2% максимального здоровья.",
                    "Короткий рывок создаёт щит вам и двум ближайшим соклановцам."},
            {"Снимает замедление, слабость и усталость; затем ускоряет на 3 с.",
                    "То же очищение и короткое Сопротивление для выхода из опасной зоны.",
                    "То же очищение и Сила на 4 с для немедленной контратаки."},
            {"Ловит следующий ближний удар за 2 с, пропускает 15% урона и открывает контратаку.",
                    "Ловит снаряд или магию, пропускает 15% урона и создаёт поглощение.",
                    "Ловит любой удар в длинном окне, но пропускает 35% урона."},
            {"До восьми врагов выбирают вас целью, слабеют; вы получаете защиту от них.",
                    "Только сильнейший враг принимает вызов; защита от него заметно выше.",
                    "До восьми врагов выбирают вас, а четырём соклановцам выдаётся Сопротивление."},
            {"Следующий снаряд сильно тормозит цель и цепляет замедлением ещё двух врагов рядом.",
                    "Зазубренный снаряд удерживает цель дольше; босс остаётся подвижным.",
                    "Следующий снаряд ослабляет урон цели; на элитах эффект сильнее."},
            {"Подсвечивает до восьми целей и сильнее ослабляет опаснейшую.",
                    "Дополнительно распознаёт элит Mowzie's Mobs, Ice and Fire и данжей.",
                    "Радиус и число целей больше; четырём соклановцам даётся ночное зрение."},
            {"Безопасный скачок по взгляду до 9 блоков без дополнительного эффекта.",
                    "Скачок до 6 блоков и пять секунд поглощения.",
                    "Скачок до 7 блоков; до шести врагов в точке выхода сильно замедляются."},
            {"Ловит один магический снаряд: 75% отражается, 25% проходит.",
                    "Полностью поглощает и отражает одну магическую атаку, затем даёт щит.",
                    "Длинное окно против любой магии: половина урона проходит, половина отражается."},
            {"За железный слиток тушит огонь, снимает яд и иссушение, лечит около 6% здоровья.",
                    "За железный слиток лечит до 16% максимального здоровья.",
                    "Лечит около 8%, очищает опасные эффекты и даёт Огнестойкость на 15 с."},
            {"24 быстрых блока с Haste III; при включении инструмент теряет 3 прочности.",
                    "20 блоков без стартового износа; модовые молоты защищены от массового износа.",
                    "До 32 блоков: чередование камня, дерева, руды и стройматериалов разгоняет Haste."},
            {"Прыжок вперёд и второй небольшой воздушный импульс; падение безопасно.",
                    "Высокий прыжок: посадка тормозит до шести врагов, но не отбрасывает босса.",
                    "Самый дальний низкий перелёт без удара при посадке."},
            {"За одну еду восстанавливает группе 8% здоровья и сытость вне боя.",
                    "Требует блюдо Farmer's Delight или Pam's: 12% здоровья и Регенерация группе.",
                    "Лечит 8% и снимает яд с иссушением у четырёх соклановцев."}
    };
    /**
     * Power per variant, copied unchanged into powerBps for legacy abilities; nothing in this
     * class scales it.
     */
    private static final int[][] POWER_BPS = {
            {2600, 2000, 2200}, {3000, 1800, 2600}, {2600, 1800, 2200},
            {2500, 2100, 3400}, {2200, 2800, 2500}, {2000, 3000, 1800},
            {2200, 2600, 2400}, {3200, 2800, 2400}, {2000, 2300, 2600},
            {2600, 2000, 3000}, {2400, 3000, 2600}, {2200, 2600, 2400},
            {2800, 3200, 2000}, {1800, 2200, 2600}, {2600, 2400, 2000},
            {2200, 3000, 2400}, {2300, 2600, 2200}, {2000, 2600, 2400},
            {1800, 2200, 2600}, {2600, 3000, 2200}, {2200, 3200, 2400},
            {3000, 2200, 2800}, {2400, 2800, 2200}, {2200, 3000, 2600}
    };
    /**
     * Authored cooldowns in whole seconds; the constructor turns them into a ratio of the
     * ability's base cooldownMillis instead of storing them, and cooldownMillis() multiplies back.
     */
    private static final int[][] COOLDOWN_SECONDS = {
            {20, 18, 21}, {40, 34, 44}, {22, 20, 22}, {26, 30, 32},
            {150, 180, 135}, {32, 28, 38}, {19, 21, 23}, {75, 68, 72},
            {15, 13, 18}, {22, 26, 24}, {80, 65, 90}, {34, 30, 40},
            {12, 14, 15}, {32, 36, 30}, {18, 22, 24}, {32, 28, 38},
            {20, 18, 24}, {30, 34, 36}, {16, 20, 18}, {38, 45, 42},
            {70, 55, 80}, {80, 95, 75}, {14, 18, 15}, {100, 120, 105}
    };
    /**
     * Authored durations in ticks, converted at 50 ms per tick, so 40 ticks become 2000 ms; an
     * all-zero row gives every variant of that ability a zero duration.
     */
    private static final int[][] DURATION_TICKS = {
            {40, 40, 40}, {120, 100, 160}, {20, 20, 20}, {240, 200, 280},
            {320, 400, 400}, {240, 140, 360}, {0, 0, 0}, {0, 0, 0},
            {100, 80, 140}, {0, 0, 0}, {0, 0, 0}, {280, 200, 320},
            {80, 80, 80}, {0, 0, 0}, {40, 40, 70}, {120, 140, 120},
            {100, 100, 100}, {0, 0, 0}, {0, 0, 0}, {120, 80, 120},
            {0, 0, 0}, {600, 600, 600}, {80, 80, 80}, {0, 0, 0}
    };

    /**
     * Base ability whose cooldownMillis and durationMillis the multipliers below are measured
     * against.
     */
    public final ActiveMasteryDefinition ability;
    /**
     * Column index 0..2 used for every table lookup; get refuses any other value.
     */
    public final int variant;
    public final String name;
    public final String description;
    /**
     * Legacy abilities take this from POWER_BPS; advanced abilities take a fixed value picked by
     * variant in the constructor.
     */
    public final int powerBps;
    /**
     * Ratio of this rune's cooldown to the ability's base cooldown; cooldownMillis() applies it
     * and floors the result at one second.
     */
    public final double cooldownMultiplier;
    /**
     * Ratio to the ability's base duration, or 0 when that base is not positive; durationMillis()
     * reads it only for abilities past the legacy tables.
     */
    public final double durationMultiplier;

    /**
     * Called only from buildCatalog; the branch depends on whether the ability's networkId has a
     * row in the legacy tables.
     */
    private RuneDefinition(ActiveMasteryDefinition ability, int variant) {
        this.ability = ability;
        this.variant = variant;
        // Legacy abilities read every value from the parallel tables at [networkId][variant].
        if (ability.networkId < NAMES.length) {
            this.name = NAMES[ability.networkId][variant];
            this.description = DESCRIPTIONS[ability.networkId][variant];
            this.powerBps = POWER_BPS[ability.networkId][variant];
            // Example: 20 authored seconds against a 25000 ms base give 20000 / 25000 = 0.8, and
            // cooldownMillis() then returns round(25000 * 0.8) = 20000. Math.max keeps a zero base
            // from dividing by zero, though the product is then 0 and cooldownMillis() lifts it to
            // 1000.
            this.cooldownMultiplier = COOLDOWN_SECONDS[ability.networkId][variant] * 1_000D
                    / Math.max(1L, ability.cooldownMillis);
            // The 50L literal makes the tick conversion run in long arithmetic.
            long authoredDuration = DURATION_TICKS[ability.networkId][variant] * 50L;
            // A base duration of 0 or less yields 0 rather than a division by zero; otherwise, for
            // example, 2000 ms authored over a 4000 ms base gives 0.5.
            this.durationMultiplier = ability.durationMillis <= 0L
                    ? 0D : (double) authoredDuration / ability.durationMillis;
        } else {
            // Abilities past the legacy tables take their text from the advanced tables, falling
            // back to the ability's own displayName and description.
            this.name = advancedName(ability, variant);
            this.description = advancedDescription(ability, variant);
            // copperThunder is true only for CLOCKWORK_TURRET, which gets its own power and
            // cooldown scale; every other advanced ability shares the second set.
            boolean copperThunder = ability == ActiveMasteryDefinition.CLOCKWORK_TURRET;
            // Any variant other than 0 or 1 takes the third value; the catalog only builds
            // variants 0..2.
            this.powerBps = copperThunder
                    ? (variant == 0 ? 2600 : variant == 1 ? 1800 : 1600)
                    : (variant == 0 ? 3200 : variant == 1 ? 2700 : 4200);
            // Cooldown ratios above 1.00 lengthen the base cooldown; for example, 1.20 turns a
            // 30000 ms base into 36000 ms.
            this.cooldownMultiplier = copperThunder
                    ? (variant == 0 ? 1.08D : variant == 1 ? 1.15D : 1.20D)
                    : (variant == 0 ? 1.20D : variant == 1 ? 1.00D : 1.35D);
            // Duration ratios are shared by all advanced abilities: a 10000 ms base becomes 12000,
            // 10000 or 7500 ms for variants 0, 1 and 2, and stays 0 when the ability has no
            // positive duration.
            this.durationMultiplier = ability.durationMillis <= 0L
                    ? 0D : (variant == 0 ? 1.20D : variant == 1 ? 1.00D : 0.75D);
        }
    }

    /**
     * Returns the shared prebuilt entry, never a new object; a null ability or a variant outside
     * 0..2 gives null rather than an exception.
     */
    public static RuneDefinition get(ActiveMasteryDefinition ability, int variant) {
        // Row networkId is the entry built from byNetworkId(networkId), so the lookup matches only
        // when networkIds run from 0 up to the enum size and byNetworkId maps each one back to its
        // constant.
        return ability == null || variant < 0 || variant > 2
                ? null : CATALOG[ability.networkId][variant];
    }

    /**
     * Rounds the scaled base cooldown and never returns less than 1000 ms; for example, a 12000 ms
     * base times 0.05 gives 600, which is raised to 1000.
     */
    public long cooldownMillis() {
        return Math.max(1_000L, Math.round(ability.cooldownMillis * cooldownMultiplier));
    }

    /**
     * Legacy abilities return the authored ticks times 50 directly, so durationMultiplier does not
     * affect them; others scale the base duration. buildCatalog forces DURATION_TICKS and NAMES to
     * the same length, so this test picks the same branch as the constructor.
     */
    public long durationMillis() { return ability.networkId < DURATION_TICKS.length
            ? Math.max(0L, DURATION_TICKS[ability.networkId][variant] * 50L)
            : Math.max(0L, Math.round(ability.durationMillis * durationMultiplier)); }

    /**
     * Runs once from the CATALOG initializer; a thrown IllegalStateException escapes static
     * initialization, so the first use of the class fails with an ExceptionInInitializerError.
     */
    private static RuneDefinition[][] buildCatalog() {
        // All five legacy tables must have one row per legacy ability, or the lookups in the
        // constructor and in durationMillis() would disagree.
        if (DESCRIPTIONS.length != NAMES.length || POWER_BPS.length != NAMES.length
                || COOLDOWN_SECONDS.length != NAMES.length || DURATION_TICKS.length != NAMES.length) {
            throw new IllegalStateException("Legacy rune catalog arrays disagree");
        }
        // One row per enum constant, so abilities beyond the legacy tables still get three
        // entries.
        RuneDefinition[][] result = new RuneDefinition[ActiveMasteryDefinition.values().length][3];
        for (int ability = 0; ability < result.length; ability++) {
            // Width checks cover only legacy rows, since only those index the five parallel tables
            // in the constructor.
            if (ability < NAMES.length && (NAMES[ability].length != 3
                    || DESCRIPTIONS[ability].length != 3 || POWER_BPS[ability].length != 3
                    || COOLDOWN_SECONDS[ability].length != 3 || DURATION_TICKS[ability].length != 3)) {
                throw new IllegalStateException("Every active ability must have exactly three runes");
            }
            // Variants are always 0, 1 and 2, matching the bounds that get enforces.
            for (int variant = 0; variant < 3; variant++) {
                // The int loop index is turned back into its ability through byNetworkId, so the
                // row position follows the networkId.
                result[ability][variant] = new RuneDefinition(
                        ActiveMasteryDefinition.byNetworkId(ability), variant);
            }
        }
        // Every slot of every row is filled, so get never returns null for an ability and a valid
        // variant.
        return result;
    }

    /**
     * Indexed by networkId minus NAMES.length, so row 0 belongs to networkId 24; columns are
     * variants 0..2.
     */
    private static final String[][] ADVANCED_NAMES = {
            {"Длинная цепь", "Братство клинков", "Красная черта"},
            {"Широкий купол", "Клятва эгиды", "Возмездие эгиды"},
            {"Быстрый обмен", "Парный заслон", "Слом строя"},
            {"Пожарный вал", "Путь саламандры", "Белое пламя"},
            {"Грозовая клетка", "Разветвлённый проводник", "Возвратный ток"},
            {"Дальний якорь", "Проводник группы", "Удар возвращения"},
            {"Долг крови", "Кровь мага", "Последняя капля"},
            {"Живой щит", "Обет защиты", "Цена спасения"},
            {"Рой фантомов", "Общий залп", "Стрелы забвения"},
            {"Ледяной бастион", "Белая тропа", "Хрупкий холод"},
            {"Большой круг", "Огнестойкий состав", "Ядовитая перегонка"},
            {"Длинная дорога", "Проводник", "Встречный ветер"},
            {"Широкий разлом", "Строй землепроходцев", "Сейсмический удар"},
            {"Подвижный якорь", "Общий вес", "Кузня боли"},
            {"Дальний капкан", "Метка стаи", "Зубья хищника"},
            {"Гравитационный разлом", "Созвучие чар", "Голодная пустота"},
            {"Дальний трос", "Тяжёлый сердечник", "Удар сцепки"},
            {"Дальний сигнал", "Двойной зов", "Жёсткая эвакуация"},
            {"Короткая серия", "Натиск отряда", "Разрушитель строя"},
            {"Широкое поле", "Щит возмездия", "Полный возврат"},
            {"Длинная охота", "След стаи", "Без права на лечение"},
            {"Большой разлом", "Созвучие времени", "Мгновенный обвал"},
            {"Осадная волна", "Общий штурм", "Критическая масса"},
            {"Широкий след", "Тропа теней", "Режущий фантом"}
    };
    /**
     * Same indexing as ADVANCED_NAMES; each row gives three variant texts.
     */
    private static final String[][] ADVANCED_DESCRIPTIONS = {
            {"Цепь захватывает ещё три цели и достаёт дальше.",
                    "После цепи ближайшие соклановцы получают окно усиленных атак.",
                    "Раненые цели получают казнящий удар; цепь без добивания временно ослабляет владельца."},
            {"Купол становится шире и перехватывает снаряды на большей границе.",
                    "Соклановцы внутри получают усиленный щит.",
                    "Поглощённые снаряды накапливают ответный взрыв при закрытии купола."},
            {"Фиксация завершается быстрее.",
                    "Обмен с соклановцем создаёт щит у обоих.",
                    "Обмен с чудовищем помечает и ослабляет его."},
            {"Стена заметно шире и дольше перекрывает проход.",
                    "Соклановцы у стены получают огнестойкость.",
                    "Стена уже, но её прорыв наносит усиленный удар."},
            {"Последний разряд сильнее сковывает выживших в центре; боссы получают только ограниченное замедление.",
                    "Каждый разряд переходит в ближайшего врага за пределами основной области, нанося ему ослабленный удар.",
                    "Попадания заряжают краткий защитный щит владельца, превращая точный удар по группе в средство выживания."},
            {"Якорь хранится дольше.",
                    "При возврате переносит до трёх ближайших соклановцев.",
                    "Возвращение создаёт защитное окно и сковывает врагов у якоря."},
            {"Договор даёт больше ударов ценой более долгого окна риска.",
                    "Предмет Blood Magic уменьшает жертву и добавляет заряды.",
                    "Жертва выше, ударов меньше, но раненые враги получают казнящий урон."},
            {"Защитник отталкивает обычную угрозу от спасаемого союзника.",
                    "Спасаемый получает усиленный щит.",
                    "Перехватывается большая доля смертельного удара, поэтому риск для защитника выше."},
            {"Залп создаёт больше копий и цепляется дальше.",
                    "Копии ускоряют ближайших соклановцев для продолжения атаки.",
                    "Копии временно запрещают поражённым целям лечиться."},
            {"Стена шире и выдерживает больше обходов.",
                    "Соклановцы у стены получают ускорение.",
                    "Хрупкая стена сильнее ранит при прорыве, но быстрее раскалывается."},
            {"Круг очищает большую область.",
                    "Круг снимает больше вредных эффектов и тушит союзников.",
                    "Накопленные недуги превращаются в иссушение врагов."},
            {"Маршрут хранит больше точек и тянется дальше.",
                    "Идущие по маршруту соклановцы получают краткую защиту.",
                    "Маршрут длиннее и замедляет преследующих его чудовищ."},
            {"Трещина шире, длиннее и захватывает больше целей.",
                    "После удара соклановцы получают короткую защиту от ответной атаки.",
                    "Удар сильнее ломает стойку элит и боссов."},
            {"Якорь меньше ограничивает движение владельца.",
                    "Перенаправляет больше группового урона в общий запас.",
                    "Сильнее уменьшает входящий урон и превращает больше боли в масштабный щит."},
            {"Капкан ставится дальше.",
                    "Пойманная цель помечается для всей группы.",
                    "Срабатывание наносит тяжёлый удар и надолго вскрывает защиту."},
            {"Разлом стягивает обычных врагов к центру.",
                    "Модовый магический фокус преобразует импульсы в щит владельца.",
                    "Пульсации сильнее, но окно разлома короче."},
            {"Захват работает с большей дистанции.",
                    "Модовая тяжёлая броня даёт защиту после сцепки.",
                    "Притянутая цель надолго теряет подвижность."},
            {"Маяк спасает с большей дистанции.",
                    "Маяк может последовательно спасти двух соклановцев.",
                    "Спасённый лечится, а враги в точке эвакуации сковываются."},
            {"Для завершения серии достаточно четырёх разных видов атаки, а ударная волна шире.",
                    "Завершённая серия усиливает атаки ближайших соклановцев.",
                    "Финальный таран сильнее, но серия требует всех пяти видов атаки."},
            {"Поле сильнее уменьшает входящий урон и выпускает более широкое кольцо.",
                    "После выпуска часть запаса становится щитом ближайших соклановцев.",
                    "Поле накапливает и возвращает больше урона, оставляя меньше запаса на защиту."},
            {"Охота получает дополнительный скачок между отмеченными целями.",
                    "Метки дольше видны группе и облегчают продолжение охоты.",
                    "Удар со спины сильнее и дольше полностью запрещает лечение."},
            {"Область времени шире и удерживает больше врагов.",
                    "Модовый магический фокус ускоряет перезарядки ближайших соклановцев.",
                    "Раннее схлопывание наносит усиленный удар, но окно короче."},
            {"Взрыв осадного заряда создаёт вторичную волну по соседним врагам.",
                    "После взрыва участники штурма получают короткое усиление атак.",
                    "Заряд преобразует больше накопленного урона в ограниченный удар по боссу."},
            {"Фантомный след шире, а бег быстрее.",
                    "Владелец скрыт, а проходящие рядом соклановцы получают ускорение.",
                    "Фантомный след периодически ранит преследователей."}
    };
    /**
     * Must be declared after ADVANCED_NAMES and ADVANCED_DESCRIPTIONS: static fields initialize in
     * textual order, and if this came earlier those arrays would still be null while the
     * constructor builds any ability at or past NAMES.length.
     */
    private static final RuneDefinition[][] CATALOG = buildCatalog();

    /**
     * Gives the advanced variant name, or the ability's displayName when its networkId has no
     * advanced row.
     */
    private static String advancedName(ActiveMasteryDefinition ability, int variant) {
        // Shifts the networkId past the legacy rows; for example, networkId 26 maps to advanced
        // row 2.
        int index = ability.networkId - NAMES.length;
        // A negative index, meaning a legacy ability, also takes the fallback, though the
        // constructor calls this only for non-legacy abilities.
        return index >= 0 && index < ADVANCED_NAMES.length
                ? ADVANCED_NAMES[index][variant] : ability.displayName;
    }

    /**
     * Same offset and fallback as advancedName, returning the ability's own description when no
     * advanced row exists.
     */
    private static String advancedDescription(ActiveMasteryDefinition ability, int variant) {
        int index = ability.networkId - NAMES.length;
        return index >= 0 && index < ADVANCED_DESCRIPTIONS.length
                ? ADVANCED_DESCRIPTIONS[index][variant] : ability.description;
    }
}
