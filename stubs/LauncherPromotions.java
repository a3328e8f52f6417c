/*
 * Stand-in for the launcher's ad service, which is outside this project and not rebuilt. It has no
 * promotions to show: the attached button says so in the launcher's current language.
 */
import java.util.function.BinaryOperator;
import javax.swing.JButton;
import javax.swing.JOptionPane;

final class LauncherPromotions {
    private final String placement;
    private final BinaryOperator<String> text;

    /**
     * text gives the current language's text for a Ukrainian and an English one.
     */
    LauncherPromotions(String placement, BinaryOperator<String> text) {
        this.placement = placement;
        this.text = text;
    }

    void attach(JButton button) {
        button.addActionListener(event -> JOptionPane.showMessageDialog(button,
                text.apply("Для цього розділу зараз немає спонсорських пропозицій.",
                        "There are no sponsored offers for this section right now."),
                text.apply("Реклама", "Sponsored") + " · " + placement, JOptionPane.INFORMATION_MESSAGE));
    }
}
