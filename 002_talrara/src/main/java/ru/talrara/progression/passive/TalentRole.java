/*
 * Defines the fixed set of passive talent roles, each pairing a Russian display name with a
 * description that are set once through the constructor and read through public final fields.
 */
package ru.talrara.progression.passive;

/** Functional role of a passive talent, with its display name and description. */
public enum TalentRole {
    /**
     * Declaration order fixes each constant's ordinal() and the order values() returns.
     */
    PATH("Проводник", "Продвигает путь к зачину, развязке и вершине кластера."),
    TRIGGER("Зачин", "Запускает условие кластера; соседняя школа может использовать тот же сигнал."),
    AMPLIFIER("Усилитель", "Усиливает результат сработавшего условия, но не создаёт его в одиночку."),
    /**
     * The 1,5-second figure is only display text; this enum applies no timing.
     */
    SUSTAIN("Поддержка", "Продлевает окно всех активных кластерных условий на 1,5 секунды."),
    CONVERTER("Преобразователь", "Меняет один тип преимущества на другой; особенно ценен в гибридном пути."),
    PAYOFF("Развязка", "Расходует подготовленное состояние ради заметного результата."),
    BRIDGE("Перекрёсток", "Добавляет один резонанс к совпадающему кластеру соседней области и служит катализатором сплетения."),
    PACT("Договор", "Даёт сильное правило вместе с уязвимостью или ограничением."),
    ACTIVE("Приём", "Открывает активный приём и его три взаимно исключающие руны."),
    CROWN("Вершина", "Завершает кластер и раскрывает его максимальную синергию.");
    
    /**
     * Both fields are final and assigned only in the constructor, so each constant's texts never
     * change after class initialization.
     */
    public final String displayName;
    public final String description;
    TalentRole(String displayName, String description) { this.displayName = displayName; this.description = description; }
}
