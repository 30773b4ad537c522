package ru.talrara.progression.passive;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Crown effect of one cluster, unlocked once the cluster counts 10 effective talents. There is one
 * entry for every sector and cluster 0..9. TalentCulminationRuntime chooses what fires by sector
 * and cluster and reads impact, cooldownMillis and name; the atlas tooltip shows description.
 * SETTLEMENT entries never fire in combat, since the runtime returns before looking them up;
 * SettlementTalentRuntime only asks whether they are unlocked.
 */
public final class TalentCulmination {
    /** Effective talents that reach the crown, the "10 КОРОНА" row of the atlas legend. */
    private static final int CROWN_TALENTS = 10;
    private static final int CLUSTERS = 10;

    /**
     * Rows follow Sector ordinals, columns are clusters. Each combat name is the name of that
     * cluster's crown node (local slot 9) in PassiveTreeCatalog, so the action bar names the node
     * the player sees framed in the atlas. The SETTLEMENT row copies SETTLEMENT_CROWN_NAMES.
     */
    private static final String[][] CROWN_NAMES = {
            {"Без промаха", "Клятва победы", "Охота за слабым", "Авангард решимости",
                    "Терновый договор", "Шторм бури", "Натиск предела", "Неустанный дуэлянт",
                    "Знамя закалки", "Шторм преодоления"},
            {"Выдержка", "Нерушимый строй", "Каменная кровь", "Стена возмездия",
                    "Одинокая крепость", "Караул равновесия", "Оплот выбора", "Заёмная броня",
                    "Крепость преодоления", "Караул решимости"},
            {"Чутьё", "Знак охотника", "Красный след", "Тетива бури", "Призрак снарядов",
                    "Добыча предела", "След закалки", "Долг орлиного глаза", "Погоня решимости",
                    "Добыча возмездия"},
            {"Чистый разум", "Средоточие чар", "Запретный ритуал", "Чары равновесия",
                    "Эгида пустоты", "Ритуал выбора", "Эфир преодоления", "Арканная перегрузка",
                    "Завеса возмездия", "Ритуал бури"},
            {"Терпение", "Клятва мастера", "Работа без усталости", "Ремесло предела",
                    "Железная экономия", "Инструмент закалки", "Горн решимости", "Долг шедевра",
                    "Закалка бури", "Инструмент равновесия"},
            {"Запас сил", "Дальняя дорога", "Быстрее ветра", "Горизонт выбора",
                    "Идущий сквозь удар", "Странствие преодоления", "Ветер возмездия",
                    "Последний горизонт", "Компас равновесия", "Странствие предела"},
            {"Мастер", "Мастер", "Мастер", "Хозяин", "Кормилец", "Кормилец",
                    "Первопроходец", "Хозяин", "Хозяин", "Первопроходец"}};

    /**
     * The cluster's own effect, as TalentCulminationRuntime's case for it does: on a dealt hit for
     * ASSAULT, HUNT, ARCANE, CRAFT and WANDERER (after the speed every WANDERER crown gives), on a
     * taken hit for GUARD. Rows follow Sector ordinals up to WANDERER; describe() adds the
     * damage change and the sector's other half.
     */
    private static final String[][] EFFECTS = {
            {"даёт Силу I на 2 с",
                    "восстанавливает 4% максимального здоровья",
                    "отбрасывает цель и накладывает на неё Замедление II на 2 с",
                    "даёт 2 сердца поглощения",
                    "наносит цели дополнительный урон в 4% её максимального здоровья (от 2 до 10)",
                    "задевает ближайшего монстра в 5 блоках от цели на 35% урона удара (от 1 до 10)",
                    "сокращает перезарядки приёмов этой школы на 5 с",
                    "даёт Силу I на 3 с вам и ближайшему соклановцу в 10 блоках",
                    "накладывает на цель Свечение на 5 с",
                    "накладывает на цель Слабость II на 5 с и Свечение на 6 с"},
            {"даёт 2 сердца поглощения",
                    "даёт Регенерацию I на 3 с",
                    "даёт Скорость I на 3 с",
                    "накладывает на атакующего Слабость I на 4 с и возвращает ему 20% урона (не больше 5)",
                    "даёт 2 сердца поглощения, а если удар не меньше вашего здоровья — 4",
                    "даёт Сопротивление I на 3 с",
                    "даёт Сопротивление II на 2,5 с",
                    "даёт 2 сердца поглощения вам и ближайшему соклановцу в 10 блоках",
                    "накладывает на атакующего Слабость II на 5 с",
                    "накладывает на атакующего Слабость II на 6 с и Замедление II на 4 с"},
            {"даёт Скорость I на 2,5 с",
                    "даёт 2 сердца поглощения",
                    "отбрасывает цель и накладывает на неё Замедление II на 3 с",
                    "накладывает на цель Замедление II на 2,5 с",
                    "накладывает на цель Отравление I на 4 с",
                    "задевает ближайшего монстра в 5 блоках от цели на 40% урона удара (от 1 до 10)",
                    "сокращает перезарядки приёмов этой школы на 5 с",
                    "накладывает на цель Свечение на 7 с и даёт Скорость I на 4 с вам и ближайшему соклановцу в 10 блоках",
                    "накладывает на цель Слабость I на 4 с и Свечение на 5 с",
                    "накладывает на цель Слабость II на 6 с, Замедление II на 5 с и Свечение на 8 с"},
            {"восстанавливает 3% максимального здоровья (не меньше 1) и добавляет магическое эхо в 25% урона удара (от 1 до 10)",
                    "даёт 3 сердца поглощения",
                    "даёт Скорость I на 3 с",
                    "даёт Сопротивление I на 2,5 с и накладывает на цель Слабость I на 3,5 с",
                    "добавляет магическое эхо в 45% урона удара (от 1 до 10)",
                    "задевает магией ближайшего монстра в 5 блоках от цели на 40% урона удара (от 1 до 10)",
                    "сокращает перезарядки приёмов этой школы на 5 с",
                    "даёт 3 сердца поглощения вам и ближайшему соклановцу в 10 блоках",
                    "накладывает на цель Слабость II на 5 с",
                    "накладывает на цель Слабость II на 7 с, Замедление II на 5 с и Свечение на 8 с"},
            {"чинит предмет в руке на 2 и даёт Спешку I на 4 с",
                    "чинит самую изношенную часть доспеха на 2",
                    "чинит предмет в руке на 3, даёт Спешку I на 4 с и Скорость I на 3 с",
                    "чинит самую изношенную часть доспеха на 3",
                    "чинит предмет в руке на 4",
                    "чинит предмет в руке на 3",
                    "чинит предмет в руке на 3 и сокращает перезарядки приёмов этой школы на 5 с",
                    "чинит самую изношенную часть доспеха на 2 и даёт 2 сердца поглощения вам и ближайшему соклановцу в 10 блоках",
                    "чинит предмет в руке на 5 и самую изношенную часть доспеха на 3",
                    "чинит каждую повреждённую часть доспеха на 2"},
            {"",
                    "даёт 3 сердца поглощения",
                    "отбрасывает цель",
                    "даёт Сопротивление I на 2 с",
                    "даёт Спешку I на 3 с",
                    "накладывает Замедление II на 3 с на монстров в 5 блоках",
                    "сокращает перезарядки приёмов этой школы на 5 с",
                    "продлевает Скорость I до 5 с и даёт её ближайшему соклановцу в 10 блоках",
                    "накладывает на цель Замедление II на 3,5 с",
                    "накладывает на цель Слабость II на 5 с и даёт Сопротивление I на 2,5 с"}};

    /**
     * What reaching the crown changes in SettlementTalentRuntime. Only clusters 1, 3, 4 and 7 have
     * a crown check there; every branch is at full power (branchPower 1.0) at 10 talents.
     */
    private static final String[] SETTLEMENT_DESCRIPTIONS = {
            "Ветвь достигает полной силы.",
            "Ветвь достигает полной силы; шанс сохранить прочность инструмента выше ещё на 10%, а ручная добыча быстрее ещё на 8%.",
            "Ветвь достигает полной силы.",
            "Ветвь достигает полной силы; дома или в привязанной колонии каждое восстановление здоровья чинит на 1 самый изношенный рабочий инструмент или доспех.",
            "Ветвь достигает полной силы; к бонусу голода от еды добавляется 0,4 (итоговый бонус не больше 3).",
            "Ветвь достигает полной силы.",
            "Ветвь достигает полной силы.",
            "Ветвь достигает полной силы; шанс вернуть съеденную обычную еду выше ещё на 7%.",
            "Ветвь достигает полной силы.",
            "Ветвь достигает полной силы, и каждая из остальных ветвей Поселенца получает не меньше 75% её силы."};

    /**
     * Must stay below every table that build() reads, since static fields initialise in textual
     * order.
     */
    private static final TalentCulmination[][] ALL = build();
    private static final Set<String> CROWN_NODE_IDS = crownNodeIds();

    public final PassiveNode.Sector sector;
    public final int cluster;
    /** Base strength as a fraction; each runtime case scales and caps it for its sector. */
    public final double impact;
    /** Time after firing before the same culmination may fire again, for dealt and taken hits alike. */
    public final long cooldownMillis;
    /** Shown in the action bar when the culmination fires. */
    public final String name;
    /** Shown in the atlas tooltip after "Вершина ветви: ". */
    public final String description;

    private TalentCulmination(PassiveNode.Sector sector, int cluster, double impact, long cooldownMillis,
            String name, String description) {
        this.sector = sector;
        this.cluster = cluster;
        this.impact = impact;
        this.cooldownMillis = cooldownMillis;
        this.name = name;
        this.description = description;
    }

    /**
     * Never null for any sector. A cluster outside 0..9 is clamped into that range, so the entry
     * always names a real cluster.
     */
    public static TalentCulmination get(PassiveNode.Sector sector, int cluster) {
        return ALL[sector.ordinal()][Math.max(0, Math.min(CLUSTERS - 1, cluster))];
    }

    /**
     * The crown counts effective talents, bridge resonance included, like the stages do; the
     * count is capped at 10, so only a full cluster reaches it. Null arguments give false.
     */
    public static boolean unlocked(TalentClusterProgress progress, PassiveNode.Sector sector, int cluster) {
        return progress != null && sector != null
                && progress.effective(sector, cluster) >= CROWN_TALENTS;
    }

    /**
     * The crown node is local slot 9 of each cluster, the slot PassiveTreeCatalog gives its
     * settlement crown names to. Ids are "s" + sector ordinal + "_n" + local slot.
     */
    public static boolean isCulminationNode(PassiveNode node) {
        return node != null && CROWN_NODE_IDS.contains(node.id);
    }

    /**
     * Impact grows by 0.025 per cluster, from 0.25 at cluster 0 to 0.475 at cluster 9, and the
     * cooldown by one second per cluster, from 12 s to 21 s, so later bands hit harder and fire
     * less often. SETTLEMENT entries get 0 for both, since they never reach the runtime.
     */
    private static TalentCulmination[][] build() {
        PassiveNode.Sector[] sectors = PassiveNode.Sector.values();
        TalentCulmination[][] result = new TalentCulmination[sectors.length][CLUSTERS];
        for (PassiveNode.Sector sector : sectors) {
            for (int cluster = 0; cluster < CLUSTERS; cluster++) {
                boolean settlement = sector == PassiveNode.Sector.SETTLEMENT;
                double impact = settlement ? 0.0D : 0.25D + cluster * 0.025D;
                long cooldown = settlement ? 0L : 12_000L + cluster * 1_000L;
                String description = settlement ? SETTLEMENT_DESCRIPTIONS[cluster]
                        : describe(sector, cluster, impact, cooldown);
                result[sector.ordinal()][cluster] = new TalentCulmination(sector, cluster, impact, cooldown,
                        "Вершина: " + CROWN_NAMES[sector.ordinal()][cluster], description);
            }
        }
        return result;
    }

    /**
     * Restates TalentCulminationRuntime's multipliers for the tooltip: the factor each sector
     * applies to impact on a dealt hit, and the capped reduction on a taken hit. Those numbers
     * must stay in step with the runtime.
     */
    private static String describe(PassiveNode.Sector sector, int cluster, double impact, long cooldown) {
        String effect = EFFECTS[sector.ordinal()][cluster];
        String text;
        switch (sector) {
            case ASSAULT:
                text = "Удар наносит на " + percent(impact) + "% больше урона и " + effect
                        + ". Полученный удар слабее на " + percent(Math.min(0.18D, impact * 0.30D))
                        + "% и даёт Силу I на 2,5 с"
                        + (cluster == 3 || cluster == 7 ? "; атакующий получает 25% этого урона (не больше 6)" : "")
                        + ".";
                break;
            case GUARD:
                text = "Полученный удар слабее на " + percent(Math.min(0.42D, impact)) + "%, а вершина " + effect
                        + ". Когда тот же кластер соседней школы достиг механизма, ваш удар наносит на "
                        + percent(impact * 0.45D) + "% больше урона и даёт Сопротивление I на 2 с.";
                break;
            case HUNT:
                text = "Удар наносит на " + percent(impact) + "% больше урона и " + effect
                        + ". Попавший в вас снаряд слабее на " + percent(Math.min(0.28D, impact * 0.55D))
                        + "% и даёт Скорость I на 2,5 с.";
                break;
            case ARCANE:
                text = "Удар наносит на " + percent(impact * 0.85D) + "% больше урона и " + effect
                        + ". Магический удар по вам слабее на " + percent(Math.min(0.32D, impact * 0.65D))
                        + "% и даёт 1 сердце поглощения (не больше 4 сердец).";
                break;
            case CRAFT:
                text = "Удар предметом с прочностью наносит на " + percent(impact * 0.70D) + "% больше урона и "
                        + effect + ". При броне от 12 полученный удар слабее на "
                        + percent(Math.min(0.30D, impact * 0.55D))
                        + "%, даёт Сопротивление I на 2 с и чинит самую изношенную часть доспеха на "
                        + (cluster >= 8 ? 3 : 1) + ".";
                break;
            case WANDERER:
                text = "Удар наносит на " + percent(impact * 0.80D) + "% больше урона и даёт Скорость "
                        + (cluster == 0 || cluster == 2 || cluster == 4 ? "II" : "I") + " на 3 с"
                        + (effect.isEmpty() ? "" : ", а также " + effect)
                        + ". В беге снаряд или магия по вам слабее на "
                        + percent(Math.min(0.35D, impact * (cluster == 9 ? 0.75D : 0.45D)))
                        + "% и дают Скорость " + (cluster == 3 ? "II" : "I") + " на 3 с"
                        + (cluster == 3 ? " и Сопротивление I на 1,5 с" : "")
                        + (cluster == 5 || cluster == 8 || cluster == 9
                                ? "; атакующий получает Замедление " + (cluster == 9 ? "II" : "I") + " на 3 с" : "")
                        + ".";
                break;
            default:
                text = "";
                break;
        }
        return text + " Перезарядка: " + cooldown / 1000L + " с.";
    }

    private static int percent(double fraction) {
        return (int) Math.round(fraction * 100.0D);
    }

    private static Set<String> crownNodeIds() {
        Set<String> ids = new HashSet<>();
        for (PassiveNode.Sector sector : PassiveNode.Sector.values()) {
            for (int cluster = 0; cluster < CLUSTERS; cluster++) {
                ids.add("s" + sector.ordinal() + "_n" + (cluster * 10 + 9));
            }
        }
        return Collections.unmodifiableSet(ids);
    }
}
