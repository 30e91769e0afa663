/*
 * Shows the registration screen's forum rules in either Uzbek or Russian. The fragment inflates
 * its layout through getLayout, and init then fills the single rules TextView with one of two
 * fixed strings, picked by the language stored in Preferences. Nothing is loaded from the network
 * or from resources, and the choice of language is made only once, each time init runs.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.toolkit.base.BaseFragment

/**
 * Builds on BaseFragment, which takes its layout from getLayout and calls init and initViewModels.
 * This subclass only overrides those hooks and holds no state beyond the two text fields.
 */
class MainRulesFragment : BaseFragment() {
    /**
     * The Uzbek rules are one string built with + at compile time. The bullets are "•" plus a tab,
     * and the lines are split by \n, so the TextView needs no extra formatting. It is a var, so
     * code holding the fragment could swap the text before init reads it.
     */
    var rulesUz = "Ilovamizning Forum bo'limidan foydalanganingizda yanada yaxshiroq taassurot olishingiz uchun biz quyidagi shartlar ishlab chiqdik:\n" +
            "•\tIlovamizdagi Forum ayollar uchun mo’ljallangan, va agar siz ayol kishi bo’lmasangiz, siz Forumga kirishingiz qat’iyan taqiqlanadi. Aks holda biz sizni bloklaymiz.\n" +
            "•\tForum Ilovadan foydalanuvchilarga homiladorlik, tug'ilish va tarbiyaga oid o'z fikrlari bildirish uchun mo'ljallangan. Ushbu Forumda bildirilgan fikrlar ishtirokchilarning fikrlari bo'lib, biz joylashtirilgan fikrlarni qo'llab-quvvatlamaymiz va forumda paydo bo'lgan har qanday ma'lumot yoki faktlarning to'g'riligini kafolatlamaymiz.\n" +
            "•\tYuqoridagilarni cheklamasdan, shuni ta’kidlamizki, aytilgan fikrlar tibbiy kasbga tegishli emas. Agar sizda biron bir savol yoki tashvish tug'ilsa yoki forumda paydo bo'ladigan har qanday material bo'yicha boshqa professional maslahatlarga muhtoj bo'lsangiz, shifokor yoki sog'liqni saqlash mutaxassisi bilan maslahatlashing.\n" +
            "•\tSavol berayotganda nomaqul so’zlarni ishlatish, mavzudan tashqari savollar berish taqiqlanadi. Agar sizning savolingiz ustidan 3 shikoyat kelib tushsa, u avtomatik ravishda o'chiriladi.\n" +
            "•\tO’z moliyaviy manfaatlaringiz uchun yoki tijorat maqsadlarida reklama faoliyatini amalga oshirish taqiqlanadi. Aks holda, sizni darhol va butunlay bloklanasiz.\n" +
            "•\tAgar siz boshqa foydalanuvchilarni umumiy lentada ta’qib va haqorat qilsangiz, sizga darhol bloklanasiz.\n" +
            "•\tUstingizdan 3 dan 6 gacha foydalanuvchi arz qilsa, bizning Moderator sizning faoliyatingizni tekshirib ko’radi va agar siz ushbu qoidalardan birini buzgan bo’lsangiz, sizni bloklab qo’yadi. Agar 6 yoki undan ko'p foydalanuvchi shikoyat qilsa, siz darhol bloklanasiz. Ammo, Moderatordan qarorni qayta ko'rib chiqishni so'rashingiz mumkin, va agar Moderator siz Forum shartlarini buzadigan biron bir holatni topa olmasa, sizni blokdan yechilishingiz mumkin.\n " +
            "\nBizning Ilovadan foydalanishingiz bilan bizning Maxfiylik siyosati va shartlarning barcha bandlariga rozilik berganingizni bildirasiz. Agar siz yuqorida qayd etilgan bandlarga rozi bo'lmasangiz, bizning Ilovadan foydalanmasligingizni tavsiya qilamiz.\n"

    /**
     * This is the Russian copy of the same rules, laid out the same way. Its spacing differs
     * slightly from the Uzbek string at a few points, with an extra " \n" before the first bullet
     * and after the last.
     */
    var rulesRu = "Для получения наилучшего опыта использования Форума в нашем Приложении, мы разработали следующие Условия и положения:\n " +
            "\n•\tФорум в Приложении специально разработан только для женщин, таким образом, если вы не представитель женского пола, вам запрещается входить на Форум. В противном случае мы вас заблокируем.\n" +
            "•\tФорум предназначен для того, чтобы пользователи Приложения могли выражать свои мысли и мнения о беременности, родах и воспитании детей. Мысли и мнения, выраженные на этом форуме, являются мыслями и мнениями участников, и мы не поддерживаем опубликованные мысли или мнения и не гарантируем точность любой информации или фактов, представленных на форуме.\n" +
            "•\tБез ограничения вышесказанного, высказываемые мысли или мнения не принадлежат медицинскому сообществу. Если у вас есть какие-либо вопросы или опасения или вам требуется дополнительная профессиональная консультация по любому из материалов, представленных на Форуме, вам следует проконсультироваться со своим врачом или медицинским работником.\n" +
            "•\tЗапрещено использовать нецензурные слова при опубликовании вопроса, или задавать вопросы не по теме. Если по вашему вопросу будет 3 жалобы, он будет автоматически удален.\n" +
            "•\tЗапрещено осуществлять рекламную деятельность в коммерческих целях или личной финансовой выгоды. В противном случае вы будете немедленно заблокированы навсегда.\n" +
            "•\tЕсли вы будете издеваться или оскорблять других пользователей в общей ленте, вас немедленно заблокируют.\n" +
            "•\tВ случае, если на вас будут жалобы от 3 до 6 пользователей, наш модератор проверит вашу активность в Приложении и может заблокировать вас, если обнаружит, что вы нарушаете условия Форума. Если на вас пожалуются 6 и более пользователей, будет сразу заблокированы. Тем не менее, вы можете попросить модератора пересмотреть решение, и, если модератор не обнаружит действий, нарушающих условия Форума, вы можете быть разблокированы.\n \n" +
            "Используя наше Приложение, вы соглашаетесь со всеми пунктами Политики конфиденциальности, а также всех Условий. Если вы не согласны с любым из вышеперечисленных, вам рекомендуется не использовать наше Приложение.\n"

    /**
     * Fills in the rules text. It looks the TextView up through getView() rather than the view
     * parameter, so a view must already be attached when this runs, or the !! throws
     * NullPointerException.
     */
    override fun init(view: View, savedInstanceState: Bundle?) {
        // Only the exact value "uz" selects Uzbek. Any other value falls to rulesRu, including
        // "ru", "en", an empty string or null. For example, a stored language of "en" shows the
        // Russian text.
        getView()!!.findViewById<TextView>(R.id.tvRules).text = if (Preferences.language == "uz") {
            rulesUz
        } else {
            rulesRu
        }
        // LinkMovementMethod lets any link spans in the text take taps, and because it scrolls,
        // long rules can move inside the TextView. Each call looks the view up again by id.
        getView()!!.findViewById<TextView>(R.id.tvRules).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Passes the layout to BaseFragment, and that layout must contain a TextView with id tvRules
     * for init to find.
     */
    override fun getLayout() = R.layout.fragment_main_rules_registration

    override fun initViewModels(savedInstanceState: Bundle?) {

    }
}
