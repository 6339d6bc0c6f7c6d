/*
 * Gathers the app's vector icons behind the single object AppIcons, so screens reach every
 * ImageVector through one name. Most members are inline getters that return a top-level icon from
 * this same package. Keyboard and Scale read members of IconosMaterial instead. The later blocks
 * are aliases that return other members, so one icon is often reachable under several names. The
 * getters are inline and have no backing fields, so the object holds no state and a Kotlin caller
 * reads the target declaration directly. Where a lowercase alias and a PascalCase member differ
 * only in their first letter, at least one of them carries a JvmName so that their JVM getters
 * differ.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem.icons

import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosMaterial

/**
 * Punto único de acceso a la iconografía de la app.
 *
 * Cada propiedad se llama igual que el ícono de nivel superior que expone, por eso la
 * referencia va calificada con el paquete: sin calificar, el nombre resolvería a la propia
 * propiedad del objeto.
 */
@Suppress("unused")
object AppIcons {

    // --- Navegación / Flechas / Chevrons ---
    inline val ArrowForward: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowForward
    /**
     * ArrowBack and its alias arrowBack would both compile to a JVM getter named getArrowBack, and
     * one class cannot hold two such methods. Both are therefore renamed here, to get_ArrowBack
     * and get_arrowBack. ArrowForward just above has no JvmName and still compiles, because its
     * twin arrowForward is the renamed side. A pair where neither side is renamed fails to compile
     * with a platform declaration clash, so every such pair needs at least one JvmName.
     */
    @get:JvmName("get_ArrowBack") inline val ArrowBack: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowBack
    @get:JvmName("get_ArrowDownward") inline val ArrowDownward: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowDownward
    @get:JvmName("get_ArrowUpward") inline val ArrowUpward: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowUpward
    /**
     * ChevronRight and ChevronLeft are not the same as arrowRight and arrowLeft near the end of
     * the object. Those two return separate top-level ArrowRight and ArrowLeft icons, so swapping
     * one pair for the other changes the drawn shape even though the names read alike.
     */
    @get:JvmName("get_ChevronRight") inline val ChevronRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChevronRight
    @get:JvmName("get_ChevronLeft") inline val ChevronLeft: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChevronLeft
    /**
     * ExpandMore is reached under four names: this member, expandMore, Expandir and chevronDown.
     * All three aliases name this member rather than the package-level icon, so pointing this
     * getter at a different icon changes every one of them at once.
     */
    @get:JvmName("get_ExpandMore") inline val ExpandMore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ExpandMore
    /**
     * ExpandLess backs both expandLess and IconoColapsar, so those two names always draw the same
     * icon as this member.
     */
    @get:JvmName("get_ExpandLess") inline val ExpandLess: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ExpandLess
    @get:JvmName("get_RotateRight") inline val RotateRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RotateRight
    @get:JvmName("get_MoreVert") inline val MoreVert: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MoreVert

    // --- Acciones genéricas ---
    @get:JvmName("get_Add") inline val Add: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Add
    /**
     * Remove backs remove and minus. RemoveCircleOutline and PersonRemove are separate top-level
     * icons, not variants reached through this member.
     */
    @get:JvmName("get_Remove") inline val Remove: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Remove
    @get:JvmName("get_Edit") inline val Edit: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Edit
    /**
     * DeleteForever and DeleteOutline are separate from Delete further down, which returns its own
     * top-level icon. The lowercase delete alias follows Delete, so it never reaches either of
     * these two.
     */
    @get:JvmName("get_DeleteForever") inline val DeleteForever: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DeleteForever
    @get:JvmName("get_DeleteOutline") inline val DeleteOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DeleteOutline
    /**
     * PersonRemove has no JvmName because nothing else in the object would compile to
     * getPersonRemove. Adding a personRemove alias would create that clash, and one of the two
     * getters would then need a name such as get_personRemove, following the other pairs.
     */
    inline val PersonRemove: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonRemove
    /**
     * SwitchAccount has neither a JvmName nor a lowercase twin, so Java callers reach it through
     * the default getter getSwitchAccount on AppIcons.INSTANCE. Renamed members are reached the
     * same way under their get_ names.
     */
    inline val SwitchAccount: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwitchAccount
    /**
     * Close backs close and x. Clear further down is its own top-level icon, so x and Clear are
     * not interchangeable.
     */
    @get:JvmName("get_Close") inline val Close: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Close
    /**
     * Cancel backs only cancel. It is a separate read from Close, Block and RemoveCircleOutline.
     */
    @get:JvmName("get_Cancel") inline val Cancel: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cancel
    /**
     * Check backs check and accept. CheckCircle, TaskAlt, DoneAll and done each return a different
     * top-level icon, so none of them follows a change to this member.
     */
    @get:JvmName("get_Check") inline val Check: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Check
    @get:JvmName("get_Search") inline val Search: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Search
    @get:JvmName("get_FilterList") inline val FilterList: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FilterList
    @get:JvmName("get_Undo") inline val Undo: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Undo
    inline val MoneyOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MoneyOff
    @get:JvmName("get_Restore") inline val Restore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Restore
    @get:JvmName("get_OpenInNew") inline val OpenInNew: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.OpenInNew
    /**
     * Info backs the lowercase info alias. infoOutline near the end bypasses this member and reads
     * the top-level InfoOutline.
     */
    @get:JvmName("get_Info") inline val Info: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Info
    /**
     * ErrorOutline backs errorOutline. The shorter alias error near the end reads the top-level
     * Error instead, so the two names draw different icons.
     */
    @get:JvmName("get_ErrorOutline") inline val ErrorOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ErrorOutline
    @get:JvmName("get_Warning") inline val Warning: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Warning
    @get:JvmName("get_HelpOutline") inline val HelpOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.HelpOutline
    /**
     * Refresh, Update and SystemUpdate are three separate targets, each with its own lowercase
     * alias. None of them is an alias of another.
     */
    @get:JvmName("get_Refresh") inline val Refresh: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Refresh
    @get:JvmName("get_Update") inline val Update: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Update
    @get:JvmName("get_SystemUpdate") inline val SystemUpdate: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SystemUpdate
    /**
     * Person backs only the person alias. PersonAdd, PersonRemove, PersonOff, AccountCircle and
     * ManageAccounts each read their own top-level icon.
     */
    @get:JvmName("get_Person") inline val Person: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Person
    @get:JvmName("get_PersonAdd") inline val PersonAdd: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonAdd
    /**
     * Visibility backs both visibility and eye. VisibilityOff has no alias other than
     * visibilityOff.
     */
    @get:JvmName("get_Visibility") inline val Visibility: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Visibility
    @get:JvmName("get_VisibilityOff") inline val VisibilityOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VisibilityOff
    /**
     * Payments backs payments. paymentsOutlined near the end is not a style of this member; it
     * reads a separate top-level PaymentsOutlined.
     */
    @get:JvmName("get_Payments") inline val Payments: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Payments
    @get:JvmName("get_TrendingUp") inline val TrendingUp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TrendingUp
    @get:JvmName("get_TrendingDown") inline val TrendingDown: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TrendingDown
    @get:JvmName("get_ShowChart") inline val ShowChart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShowChart
    /**
     * Star and StarFilled read two separate top-level icons. Only Star has a lowercase alias,
     * star, and that is why only Star carries a JvmName.
     */
    @get:JvmName("get_Star") inline val Star: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Star
    inline val StarFilled: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.StarFilled

    // --- Compartir / Exportar / Impresión ---
    @get:JvmName("get_Share") inline val Share: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Share
    /**
     * With default naming the getter of WhatsApp becomes getWhatsApp. The alias whatsApp also
     * becomes getWhatsApp, because Kotlin capitalises the first letter of the property name. The
     * explicit names get_WhatsApp and get_whatsApp keep the two apart.
     */
    @get:JvmName("get_WhatsApp") inline val WhatsApp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WhatsApp
    @get:JvmName("get_Telegram") inline val Telegram: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Telegram
    @get:JvmName("get_Print") inline val Print: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Print
    @get:JvmName("get_FileDownload") inline val FileDownload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FileDownload
    @get:JvmName("get_FileUpload") inline val FileUpload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FileUpload
    @get:JvmName("get_PictureAsPdf") inline val PictureAsPdf: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PictureAsPdf

    // --- Conectividad / Cuentas por cobrar ---
    @get:JvmName("get_CloudOff") inline val CloudOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CloudOff
    /**
     * AccountBalanceWallet and AccountBalance are separate targets with separate aliases,
     * accountBalanceWallet and accountBalance. The wallet member does not go through the plain
     * one.
     */
    @get:JvmName("get_AccountBalanceWallet") inline val AccountBalanceWallet: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountBalanceWallet
    @get:JvmName("get_AccountBalance") inline val AccountBalance: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountBalance
    /**
     * LocalOffer, Sell, Tag and Label each read their own top-level icon, and each has exactly one
     * lowercase alias: localOffer, sell, tag and label.
     */
    @get:JvmName("get_LocalOffer") inline val LocalOffer: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalOffer

    // --- Negocio / Clientes ---
    @get:JvmName("get_Receipt") inline val Receipt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Receipt
    /**
     * Store backs store and FilledStore, so FilledStore draws the same icon as this member.
     * Storefront is a separate top-level icon.
     */
    @get:JvmName("get_Store") inline val Store: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Store
    @get:JvmName("get_ManageAccounts") inline val ManageAccounts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ManageAccounts
    @get:JvmName("get_AttachMoney") inline val AttachMoney: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AttachMoney
    @get:JvmName("get_Savings") inline val Savings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Savings
    @get:JvmName("get_Label") inline val Label: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Label
    /**
     * SearchOff is a separate top-level icon from Search. Each has its own lowercase alias, search
     * and searchOff.
     */
    @get:JvmName("get_SearchOff") inline val SearchOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SearchOff

    // --- Contactos ---
    @get:JvmName("get_Contacts") inline val Contacts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Contacts
    @get:JvmName("get_DirectionsWalk") inline val DirectionsWalk: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DirectionsWalk
    /**
     * DateRange, CalendarMonth, CalendarToday, EventAvailable and EventBusy are five separate
     * targets, each with its own lowercase alias.
     */
    @get:JvmName("get_DateRange") inline val DateRange: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DateRange
    inline val Repeat: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Repeat

    // --- Producto / Catálogo ---
    @get:JvmName("get_ImageNotSupported") inline val ImageNotSupported: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ImageNotSupported
    @get:JvmName("get_Category") inline val Category: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Category
    inline val Layers: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Layers
    /**
     * Straighten backs straighten and unidad, so all three names draw the same icon.
     */
    @get:JvmName("get_Straighten") inline val Straighten: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Straighten
    @get:JvmName("get_Tune") inline val Tune: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tune
    /**
     * LocalShipping backs localShipping and delivery.
     */
    @get:JvmName("get_LocalShipping") inline val LocalShipping: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalShipping

    // --- Navegación extra ---
    @get:JvmName("get_Percent") inline val Percent: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Percent
    @get:JvmName("get_Widgets") inline val Widgets: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Widgets
    /**
     * Description backs description and also DocumentText(). That is the object's only function,
     * so it must be called with parentheses, unlike every other member.
     */
    @get:JvmName("get_Description") inline val Description: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Description
    /**
     * Inventory2 is reached under four names: this member, inventory2, package_ and products.
     * Inventory further down is a different top-level icon, so dropping the 2 changes what is
     * drawn.
     */
    @get:JvmName("get_Inventory2") inline val Inventory2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inventory2

    // --- Adaptive Theming ---
    inline val WbSunny: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WbSunny
    /**
     * WbSunny, WbTwilight and LightMode have no lowercase aliases and so no JvmName. NightsStay in
     * the same group has nightsStay and is therefore renamed.
     */
    inline val WbTwilight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WbTwilight
    @get:JvmName("get_NightsStay") inline val NightsStay: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NightsStay
    inline val LightMode: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LightMode
    /**
     * PhoneAndroid backs phoneAndroid. smartphone, Tablet and Computer read separate top-level
     * icons.
     */
    @get:JvmName("get_PhoneAndroid") inline val PhoneAndroid: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhoneAndroid

    // --- Marca ---
    @get:JvmName("get_MiTiendaLogo") inline val MiTiendaLogo: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MiTiendaLogo

    // --- Sync / Conectividad ---
    @get:JvmName("get_Cloud") inline val Cloud: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cloud

    // --- Progreso / Estado ---
    @get:JvmName("get_Schedule") inline val Schedule: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Schedule
    /**
     * Schedule and AccessTime read two separate top-level icons, each with a lowercase alias,
     * schedule and accessTime.
     */
    @get:JvmName("get_AccessTime") inline val AccessTime: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccessTime
    /**
     * Sync and SyncAlt are separate reads with aliases sync and syncAlt. The cloudDownload and
     * cloudUpload aliases near the end are separate reads too.
     */
    @get:JvmName("get_Sync") inline val Sync: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Sync

    // --- Notificaciones / UI ---
    @get:JvmName("get_CheckCircle") inline val CheckCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CheckCircle
    /**
     * Notifications and NotificationsNone are separate targets with aliases notifications and
     * notificationsNone.
     */
    @get:JvmName("get_Notifications") inline val Notifications: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Notifications
    @get:JvmName("get_NotificationsNone") inline val NotificationsNone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NotificationsNone
    /**
     * Folder backs folder. folderOpen and CreateNewFolder read their own top-level icons.
     */
    @get:JvmName("get_Folder") inline val Folder: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Folder
    /**
     * Image backs image. ImageNotSupported, ImageSearch, PhotoLibrary and PhotoCamera are all
     * separate reads.
     */
    @get:JvmName("get_Image") inline val Image: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Image

    // --- Auth / Roles ---
    @get:JvmName("get_Lock") inline val Lock: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Lock
    @get:JvmName("get_LockOpen") inline val LockOpen: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LockOpen
    /**
     * Logout and Login, which is declared further down, are separate targets with aliases logout
     * and login.
     */
    @get:JvmName("get_Logout") inline val Logout: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Logout
    /**
     * Email backs email and MarketSocialEmail. AlternateEmail is a separate icon with its own
     * alias, alternateEmail.
     */
    @get:JvmName("get_Email") inline val Email: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Email
    @get:JvmName("get_Phone") inline val Phone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Phone
    @get:JvmName("get_Business") inline val Business: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Business
    @get:JvmName("get_AdminPanelSettings") inline val AdminPanelSettings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AdminPanelSettings
    @get:JvmName("get_Gavel") inline val Gavel: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Gavel

    // --- Sucursales / Ubicaciones ---
    @get:JvmName("get_LocationOn") inline val LocationOn: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocationOn
    /**
     * LocationOn, MyLocation and Place are three separate targets. navigation near the end is a
     * fourth and has no PascalCase twin.
     */
    @get:JvmName("get_MyLocation") inline val MyLocation: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MyLocation
    @get:JvmName("get_Storefront") inline val Storefront: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Storefront

    // --- Atajos de área ---
    inline val Assignment: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Assignment
    /**
     * Groups has no alias and no JvmName, and it is not the same as Group further down. group is
     * the alias of Group, not of this member.
     */
    inline val Groups: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Groups
    @get:JvmName("get_Inbox") inline val Inbox: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inbox
    @get:JvmName("get_History") inline val History: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.History
    @get:JvmName("get_DonutLarge") inline val DonutLarge: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DonutLarge
    @get:JvmName("get_SyncAlt") inline val SyncAlt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SyncAlt
    /**
     * Verified and VerifiedUser are separate reads. Only Verified has an alias, verified, so only
     * Verified is renamed.
     */
    @get:JvmName("get_Verified") inline val Verified: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Verified

    /**
     * Keyboard does not read a top-level icon of this package; it returns the keyboard member of
     * IconosMaterial, imported at the top of the file. That reference is already qualified by its
     * object, so no package path is needed. There is no lowercase alias either, so there is no
     * JvmName.
     */
    inline val Keyboard: ImageVector get() = IconosMaterial.keyboard
    @get:JvmName("get_TaskAlt") inline val TaskAlt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TaskAlt
    /**
     * Scale also reads from IconosMaterial, and the alias scale further down returns this member,
     * so both names end at IconosMaterial.scale. The JvmName is here because scale exists;
     * Keyboard has no twin and needs none.
     */
    @get:JvmName("get_Scale") inline val Scale: ImageVector get() = IconosMaterial.scale
    @get:JvmName("get_Link") inline val Link: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Link
    @get:JvmName("get_HourglassTop") inline val HourglassTop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.HourglassTop
    @get:JvmName("get_EventAvailable") inline val EventAvailable: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EventAvailable
    @get:JvmName("get_EventBusy") inline val EventBusy: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EventBusy
    /**
     * CompareArrows, Compare, SwapHoriz and SwapVert are separate targets. Compare alone has no
     * lowercase alias.
     */
    @get:JvmName("get_CompareArrows") inline val CompareArrows: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CompareArrows
    inline val Compare: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Compare
    /**
     * ContentCopy is reached under four names: this member, contentCopy, Copy and copy. Copy and
     * copy both point at this member rather than at a top-level Copy icon.
     */
    @get:JvmName("get_ContentCopy") inline val ContentCopy: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContentCopy
    @get:JvmName("get_ContentPaste") inline val ContentPaste: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContentPaste
    @get:JvmName("get_PrivacyTip") inline val PrivacyTip: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PrivacyTip
    @get:JvmName("get_ShoppingBasket") inline val ShoppingBasket: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShoppingBasket
    @get:JvmName("get_BarChart") inline val BarChart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.BarChart
    inline val Loyalty: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Loyalty
    @get:JvmName("get_Warehouse") inline val Warehouse: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Warehouse
    @get:JvmName("get_PhotoCamera") inline val PhotoCamera: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhotoCamera

    // --- Otros ---
    @get:JvmName("get_StickyNote2") inline val StickyNote2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.StickyNote2
    @get:JvmName("get_Sell") inline val Sell: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Sell
    @get:JvmName("get_QrCode2") inline val QrCode2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.QrCode2
    @get:JvmName("get_Place") inline val Place: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Place
    @get:JvmName("get_ChatBubbleOutline") inline val ChatBubbleOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChatBubbleOutline
    /**
     * Block backs block and anularMovimiento.
     */
    @get:JvmName("get_Block") inline val Block: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Block
    @get:JvmName("get_CreditScore") inline val CreditScore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreditScore
    @get:JvmName("get_ContactPhone") inline val ContactPhone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContactPhone
    @get:JvmName("get_AlternateEmail") inline val AlternateEmail: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AlternateEmail
    @get:JvmName("get_SwapHoriz") inline val SwapHoriz: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwapHoriz
    @get:JvmName("get_Computer") inline val Computer: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Computer
    @get:JvmName("get_Group") inline val Group: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Group
    /**
     * Badge backs badge and idCard.
     */
    @get:JvmName("get_Badge") inline val Badge: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Badge
    @get:JvmName("get_CreditCard") inline val CreditCard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreditCard
    inline val EmojiEvents: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EmojiEvents
    @get:JvmName("get_SwapVert") inline val SwapVert: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwapVert
    @get:JvmName("get_Bolt") inline val Bolt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Bolt
    @get:JvmName("get_WaterDrop") inline val WaterDrop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WaterDrop
    inline val LocalFireDepartment: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalFireDepartment
    @get:JvmName("get_Paid") inline val Paid: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Paid
    @get:JvmName("get_ScatterPlot") inline val ScatterPlot: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ScatterPlot
    @get:JvmName("get_Save") inline val Save: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Save
    inline val AssignmentReturn: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AssignmentReturn
    @get:JvmName("get_AddCard") inline val AddCard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AddCard
    @get:JvmName("get_Tag") inline val Tag: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tag
    @get:JvmName("get_Build") inline val Build: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Build
    inline val AutoAwesome: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AutoAwesome
    @get:JvmName("get_CalendarMonth") inline val CalendarMonth: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CalendarMonth
    @get:JvmName("get_Send") inline val Send: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Send
    @get:JvmName("get_Cast") inline val Cast: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cast
    /**
     * Cast and CastConnected are separate targets with aliases cast and castConnected. tv near the
     * end reads yet another top-level icon.
     */
    @get:JvmName("get_CastConnected") inline val CastConnected: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CastConnected
    @get:JvmName("get_LinkOff") inline val LinkOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LinkOff
    @get:JvmName("get_NetworkCheck") inline val NetworkCheck: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NetworkCheck
    inline val DesktopWindows: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DesktopWindows
    @get:JvmName("get_RemoveCircleOutline") inline val RemoveCircleOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RemoveCircleOutline
    @get:JvmName("get_AccountCircle") inline val AccountCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountCircle
    inline val PersonOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonOff
    @get:JvmName("get_CalendarToday") inline val CalendarToday: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CalendarToday
    @get:JvmName("get_FactCheck") inline val FactCheck: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FactCheck
    @get:JvmName("get_Notes") inline val Notes: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Notes
    @get:JvmName("get_Dashboard") inline val Dashboard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Dashboard
    @get:JvmName("get_Home") inline val Home: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Home
    /**
     * PointOfSale backs pointOfSale and cashBox.
     */
    @get:JvmName("get_PointOfSale") inline val PointOfSale: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PointOfSale
    @get:JvmName("get_ReceiptLong") inline val ReceiptLong: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ReceiptLong
    @get:JvmName("get_RequestQuote") inline val RequestQuote: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RequestQuote
    /**
     * Inventory is a different target from Inventory2. Its only alias is inventory, while products
     * and package_ follow Inventory2.
     */
    @get:JvmName("get_Inventory") inline val Inventory: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inventory
    @get:JvmName("get_Settings") inline val Settings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Settings
    inline val CreateNewFolder: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreateNewFolder
    @get:JvmName("get_ImageSearch") inline val ImageSearch: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ImageSearch
    @get:JvmName("get_Analytics") inline val Analytics: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Analytics
    @get:JvmName("get_PlayCircle") inline val PlayCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PlayCircle
    inline val Bookmark: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Bookmark
    inline val FormatBold: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatBold
    @get:JvmName("get_FormatAlignLeft") inline val FormatAlignLeft: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignLeft
    @get:JvmName("get_FormatAlignCenter") inline val FormatAlignCenter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignCenter
    @get:JvmName("get_FormatAlignRight") inline val FormatAlignRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignRight
    inline val Dialpad: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Dialpad
    @get:JvmName("get_Backspace") inline val Backspace: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Backspace
    @get:JvmName("get_Crop") inline val Crop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Crop
    @get:JvmName("get_FlipToFront") inline val FlipToFront: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FlipToFront
    @get:JvmName("get_FlipToBack") inline val FlipToBack: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FlipToBack
    @get:JvmName("get_Colorize") inline val Colorize: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Colorize
    @get:JvmName("get_Flip") inline val Flip: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Flip
    @get:JvmName("get_FitScreen") inline val FitScreen: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FitScreen
    @get:JvmName("get_PhotoFilter") inline val PhotoFilter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhotoFilter
    @get:JvmName("get_AspectRatio") inline val AspectRatio: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AspectRatio
    /**
     * ShoppingCart backs shoppingCart and cart. ShoppingBasket is a separate icon with its own
     * alias, shoppingBasket.
     */
    @get:JvmName("get_ShoppingCart") inline val ShoppingCart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShoppingCart
    inline val DoneAll: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DoneAll
    @get:JvmName("get_Campaign") inline val Campaign: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Campaign
    @get:JvmName("get_NoAccounts") inline val NoAccounts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NoAccounts
    inline val VolumeUp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VolumeUp
    @get:JvmName("get_ShortText") inline val ShortText: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShortText
    @get:JvmName("get_Rule") inline val Rule: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Rule
    /**
     * FormatListBulleted backs formatListBulleted and list. pageSize near the end reads the
     * separate top-level FormatListNumbered.
     */
    @get:JvmName("get_FormatListBulleted") inline val FormatListBulleted: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatListBulleted
    @get:JvmName("get_Palette") inline val Palette: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Palette
    @get:JvmName("get_TextFields") inline val TextFields: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TextFields
    @get:JvmName("get_CallSplit") inline val CallSplit: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CallSplit
    inline val RadioButtonUnchecked: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RadioButtonUnchecked
    @get:JvmName("get_Key") inline val Key: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Key
    @get:JvmName("get_Cake") inline val Cake: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cake
    @get:JvmName("get_Work") inline val Work: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Work
    @get:JvmName("get_PauseCircle") inline val PauseCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PauseCircle
    @get:JvmName("get_BusinessCenter") inline val BusinessCenter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.BusinessCenter
    @get:JvmName("get_Tablet") inline val Tablet: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tablet
    @get:JvmName("get_Login") inline val Login: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Login
    inline val Shield: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Shield
    inline val VerifiedUser: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VerifiedUser
    /**
     * NewReleases ends the block of PascalCase members that read the package directly. The
     * camelCase block below contains only aliases of members declared above.
     */
    inline val NewReleases: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NewReleases

    // --- Nombres en camelCase con que los llaman las pantallas ---
    @get:JvmName("get_accessTime") inline val accessTime: ImageVector get() = AccessTime
    /**
     * From here the getters use bare names such as AccountBalance. Inside the object a bare name
     * resolves to the member declared above, not to the package-level icon, so each alias returns
     * whatever its PascalCase twin returns. Retargeting the twin therefore moves both names. Both
     * getters are inline, so a Kotlin call to accountBalance expands to the twin's body, which is
     * the package-level read.
     */
    @get:JvmName("get_accountBalance") inline val accountBalance: ImageVector get() = AccountBalance
    /**
     * Every alias in this block carries a get_ name. Where the twin is already renamed, this alone
     * is not strictly required, but for arrowForward it is the only rename in its pair. Removing
     * JvmNames here has to be checked pair by pair.
     */
    @get:JvmName("get_accountBalanceWallet") inline val accountBalanceWallet: ImageVector get() = AccountBalanceWallet
    @get:JvmName("get_accountCircle") inline val accountCircle: ImageVector get() = AccountCircle
    @get:JvmName("get_add") inline val add: ImageVector get() = Add
    @get:JvmName("get_addCard") inline val addCard: ImageVector get() = AddCard
    @get:JvmName("get_adminPanelSettings") inline val adminPanelSettings: ImageVector get() = AdminPanelSettings
    @get:JvmName("get_alternateEmail") inline val alternateEmail: ImageVector get() = AlternateEmail
    @get:JvmName("get_analytics") inline val analytics: ImageVector get() = Analytics
    /**
     * arrowBack and back both return ArrowBack, so they always draw the same icon.
     */
    @get:JvmName("get_arrowBack") inline val arrowBack: ImageVector get() = ArrowBack
    @get:JvmName("get_arrowDownward") inline val arrowDownward: ImageVector get() = ArrowDownward
    /**
     * The twin ArrowForward keeps the default getter getArrowForward, so this JvmName is the only
     * thing that keeps the pair from clashing. It must stay unless ArrowForward gains a JvmName of
     * its own.
     */
    @get:JvmName("get_arrowForward") inline val arrowForward: ImageVector get() = ArrowForward
    @get:JvmName("get_arrowUpward") inline val arrowUpward: ImageVector get() = ArrowUpward
    @get:JvmName("get_aspectRatio") inline val aspectRatio: ImageVector get() = AspectRatio
    @get:JvmName("get_attachMoney") inline val attachMoney: ImageVector get() = AttachMoney
    @get:JvmName("get_backspace") inline val backspace: ImageVector get() = Backspace
    @get:JvmName("get_badge") inline val badge: ImageVector get() = Badge
    @get:JvmName("get_barChart") inline val barChart: ImageVector get() = BarChart
    @get:JvmName("get_block") inline val block: ImageVector get() = Block
    @get:JvmName("get_bolt") inline val bolt: ImageVector get() = Bolt
    @get:JvmName("get_build") inline val build: ImageVector get() = Build
    @get:JvmName("get_business") inline val business: ImageVector get() = Business
    @get:JvmName("get_businessCenter") inline val businessCenter: ImageVector get() = BusinessCenter
    @get:JvmName("get_cake") inline val cake: ImageVector get() = Cake
    @get:JvmName("get_calendarMonth") inline val calendarMonth: ImageVector get() = CalendarMonth
    @get:JvmName("get_calendarToday") inline val calendarToday: ImageVector get() = CalendarToday
    @get:JvmName("get_callSplit") inline val callSplit: ImageVector get() = CallSplit
    @get:JvmName("get_campaign") inline val campaign: ImageVector get() = Campaign
    @get:JvmName("get_cancel") inline val cancel: ImageVector get() = Cancel
    @get:JvmName("get_cast") inline val cast: ImageVector get() = Cast
    @get:JvmName("get_castConnected") inline val castConnected: ImageVector get() = CastConnected
    @get:JvmName("get_category") inline val category: ImageVector get() = Category
    @get:JvmName("get_chatBubbleOutline") inline val chatBubbleOutline: ImageVector get() = ChatBubbleOutline
    @get:JvmName("get_check") inline val check: ImageVector get() = Check
    @get:JvmName("get_checkCircle") inline val checkCircle: ImageVector get() = CheckCircle
    @get:JvmName("get_chevronLeft") inline val chevronLeft: ImageVector get() = ChevronLeft
    @get:JvmName("get_chevronRight") inline val chevronRight: ImageVector get() = ChevronRight
    @get:JvmName("get_close") inline val close: ImageVector get() = Close
    @get:JvmName("get_cloud") inline val cloud: ImageVector get() = Cloud
    @get:JvmName("get_cloudOff") inline val cloudOff: ImageVector get() = CloudOff
    @get:JvmName("get_colorize") inline val colorize: ImageVector get() = Colorize
    @get:JvmName("get_compareArrows") inline val compareArrows: ImageVector get() = CompareArrows
    @get:JvmName("get_computer") inline val computer: ImageVector get() = Computer
    @get:JvmName("get_contactPhone") inline val contactPhone: ImageVector get() = ContactPhone
    @get:JvmName("get_contacts") inline val contacts: ImageVector get() = Contacts
    @get:JvmName("get_contentCopy") inline val contentCopy: ImageVector get() = ContentCopy
    @get:JvmName("get_contentPaste") inline val contentPaste: ImageVector get() = ContentPaste
    @get:JvmName("get_creditCard") inline val creditCard: ImageVector get() = CreditCard
    @get:JvmName("get_creditScore") inline val creditScore: ImageVector get() = CreditScore
    @get:JvmName("get_crop") inline val crop: ImageVector get() = Crop
    @get:JvmName("get_dashboard") inline val dashboard: ImageVector get() = Dashboard
    @get:JvmName("get_dateRange") inline val dateRange: ImageVector get() = DateRange
    @get:JvmName("get_deleteForever") inline val deleteForever: ImageVector get() = DeleteForever
    @get:JvmName("get_deleteOutline") inline val deleteOutline: ImageVector get() = DeleteOutline
    @get:JvmName("get_description") inline val description: ImageVector get() = Description
    @get:JvmName("get_directionsWalk") inline val directionsWalk: ImageVector get() = DirectionsWalk
    @get:JvmName("get_donutLarge") inline val donutLarge: ImageVector get() = DonutLarge
    @get:JvmName("get_edit") inline val edit: ImageVector get() = Edit
    @get:JvmName("get_email") inline val email: ImageVector get() = Email
    @get:JvmName("get_errorOutline") inline val errorOutline: ImageVector get() = ErrorOutline
    @get:JvmName("get_eventAvailable") inline val eventAvailable: ImageVector get() = EventAvailable
    @get:JvmName("get_eventBusy") inline val eventBusy: ImageVector get() = EventBusy
    @get:JvmName("get_expandLess") inline val expandLess: ImageVector get() = ExpandLess
    @get:JvmName("get_expandMore") inline val expandMore: ImageVector get() = ExpandMore
    @get:JvmName("get_factCheck") inline val factCheck: ImageVector get() = FactCheck
    @get:JvmName("get_fileDownload") inline val fileDownload: ImageVector get() = FileDownload
    @get:JvmName("get_fileUpload") inline val fileUpload: ImageVector get() = FileUpload
    @get:JvmName("get_filterList") inline val filterList: ImageVector get() = FilterList
    @get:JvmName("get_fitScreen") inline val fitScreen: ImageVector get() = FitScreen
    @get:JvmName("get_flip") inline val flip: ImageVector get() = Flip
    @get:JvmName("get_flipToBack") inline val flipToBack: ImageVector get() = FlipToBack
    @get:JvmName("get_flipToFront") inline val flipToFront: ImageVector get() = FlipToFront
    @get:JvmName("get_folder") inline val folder: ImageVector get() = Folder
    @get:JvmName("get_formatAlignCenter") inline val formatAlignCenter: ImageVector get() = FormatAlignCenter
    @get:JvmName("get_formatAlignLeft") inline val formatAlignLeft: ImageVector get() = FormatAlignLeft
    @get:JvmName("get_formatAlignRight") inline val formatAlignRight: ImageVector get() = FormatAlignRight
    @get:JvmName("get_formatListBulleted") inline val formatListBulleted: ImageVector get() = FormatListBulleted
    @get:JvmName("get_gavel") inline val gavel: ImageVector get() = Gavel
    @get:JvmName("get_group") inline val group: ImageVector get() = Group
    @get:JvmName("get_helpOutline") inline val helpOutline: ImageVector get() = HelpOutline
    @get:JvmName("get_history") inline val history: ImageVector get() = History
    @get:JvmName("get_home") inline val home: ImageVector get() = Home
    @get:JvmName("get_hourglassTop") inline val hourglassTop: ImageVector get() = HourglassTop
    @get:JvmName("get_image") inline val image: ImageVector get() = Image
    @get:JvmName("get_imageNotSupported") inline val imageNotSupported: ImageVector get() = ImageNotSupported
    @get:JvmName("get_imageSearch") inline val imageSearch: ImageVector get() = ImageSearch
    @get:JvmName("get_inbox") inline val inbox: ImageVector get() = Inbox
    @get:JvmName("get_info") inline val info: ImageVector get() = Info
    @get:JvmName("get_inventory") inline val inventory: ImageVector get() = Inventory
    @get:JvmName("get_inventory2") inline val inventory2: ImageVector get() = Inventory2
    @get:JvmName("get_key") inline val key: ImageVector get() = Key
    @get:JvmName("get_label") inline val label: ImageVector get() = Label
    @get:JvmName("get_link") inline val link: ImageVector get() = Link
    @get:JvmName("get_linkOff") inline val linkOff: ImageVector get() = LinkOff
    @get:JvmName("get_localOffer") inline val localOffer: ImageVector get() = LocalOffer
    @get:JvmName("get_localShipping") inline val localShipping: ImageVector get() = LocalShipping
    @get:JvmName("get_locationOn") inline val locationOn: ImageVector get() = LocationOn
    @get:JvmName("get_lock") inline val lock: ImageVector get() = Lock
    @get:JvmName("get_lockOpen") inline val lockOpen: ImageVector get() = LockOpen
    @get:JvmName("get_login") inline val login: ImageVector get() = Login
    @get:JvmName("get_logout") inline val logout: ImageVector get() = Logout
    @get:JvmName("get_manageAccounts") inline val manageAccounts: ImageVector get() = ManageAccounts
    @get:JvmName("get_miTiendaLogo") inline val miTiendaLogo: ImageVector get() = MiTiendaLogo
    @get:JvmName("get_moreVert") inline val moreVert: ImageVector get() = MoreVert
    @get:JvmName("get_myLocation") inline val myLocation: ImageVector get() = MyLocation
    @get:JvmName("get_networkCheck") inline val networkCheck: ImageVector get() = NetworkCheck
    @get:JvmName("get_nightsStay") inline val nightsStay: ImageVector get() = NightsStay
    @get:JvmName("get_noAccounts") inline val noAccounts: ImageVector get() = NoAccounts
    @get:JvmName("get_notes") inline val notes: ImageVector get() = Notes
    @get:JvmName("get_notifications") inline val notifications: ImageVector get() = Notifications
    @get:JvmName("get_notificationsNone") inline val notificationsNone: ImageVector get() = NotificationsNone
    @get:JvmName("get_openInNew") inline val openInNew: ImageVector get() = OpenInNew
    @get:JvmName("get_paid") inline val paid: ImageVector get() = Paid
    @get:JvmName("get_palette") inline val palette: ImageVector get() = Palette
    @get:JvmName("get_pauseCircle") inline val pauseCircle: ImageVector get() = PauseCircle
    @get:JvmName("get_payments") inline val payments: ImageVector get() = Payments
    @get:JvmName("get_percent") inline val percent: ImageVector get() = Percent
    @get:JvmName("get_person") inline val person: ImageVector get() = Person
    @get:JvmName("get_personAdd") inline val personAdd: ImageVector get() = PersonAdd
    @get:JvmName("get_phone") inline val phone: ImageVector get() = Phone
    @get:JvmName("get_phoneAndroid") inline val phoneAndroid: ImageVector get() = PhoneAndroid
    @get:JvmName("get_photoCamera") inline val photoCamera: ImageVector get() = PhotoCamera
    @get:JvmName("get_photoFilter") inline val photoFilter: ImageVector get() = PhotoFilter
    @get:JvmName("get_pictureAsPdf") inline val pictureAsPdf: ImageVector get() = PictureAsPdf
    @get:JvmName("get_place") inline val place: ImageVector get() = Place
    @get:JvmName("get_playCircle") inline val playCircle: ImageVector get() = PlayCircle
    @get:JvmName("get_pointOfSale") inline val pointOfSale: ImageVector get() = PointOfSale
    @get:JvmName("get_print") inline val print: ImageVector get() = Print
    @get:JvmName("get_privacyTip") inline val privacyTip: ImageVector get() = PrivacyTip
    @get:JvmName("get_qrCode2") inline val qrCode2: ImageVector get() = QrCode2
    @get:JvmName("get_receipt") inline val receipt: ImageVector get() = Receipt
    @get:JvmName("get_receiptLong") inline val receiptLong: ImageVector get() = ReceiptLong
    @get:JvmName("get_refresh") inline val refresh: ImageVector get() = Refresh
    @get:JvmName("get_remove") inline val remove: ImageVector get() = Remove
    @get:JvmName("get_removeCircleOutline") inline val removeCircleOutline: ImageVector get() = RemoveCircleOutline
    @get:JvmName("get_requestQuote") inline val requestQuote: ImageVector get() = RequestQuote
    @get:JvmName("get_restore") inline val restore: ImageVector get() = Restore
    @get:JvmName("get_rotateRight") inline val rotateRight: ImageVector get() = RotateRight
    @get:JvmName("get_rule") inline val rule: ImageVector get() = Rule
    @get:JvmName("get_save") inline val save: ImageVector get() = Save
    @get:JvmName("get_savings") inline val savings: ImageVector get() = Savings
    /**
     * scale returns the Scale member, which in turn reads IconosMaterial.scale. This name
     * therefore ends two inline steps away from its source.
     */
    @get:JvmName("get_scale") inline val scale: ImageVector get() = Scale
    @get:JvmName("get_scatterPlot") inline val scatterPlot: ImageVector get() = ScatterPlot
    @get:JvmName("get_schedule") inline val schedule: ImageVector get() = Schedule
    @get:JvmName("get_search") inline val search: ImageVector get() = Search
    @get:JvmName("get_searchOff") inline val searchOff: ImageVector get() = SearchOff
    @get:JvmName("get_sell") inline val sell: ImageVector get() = Sell
    @get:JvmName("get_send") inline val send: ImageVector get() = Send
    @get:JvmName("get_settings") inline val settings: ImageVector get() = Settings
    @get:JvmName("get_share") inline val share: ImageVector get() = Share
    @get:JvmName("get_shoppingBasket") inline val shoppingBasket: ImageVector get() = ShoppingBasket
    @get:JvmName("get_shoppingCart") inline val shoppingCart: ImageVector get() = ShoppingCart
    @get:JvmName("get_shortText") inline val shortText: ImageVector get() = ShortText
    @get:JvmName("get_showChart") inline val showChart: ImageVector get() = ShowChart
    @get:JvmName("get_star") inline val star: ImageVector get() = Star
    @get:JvmName("get_stickyNote2") inline val stickyNote2: ImageVector get() = StickyNote2
    @get:JvmName("get_store") inline val store: ImageVector get() = Store
    @get:JvmName("get_storefront") inline val storefront: ImageVector get() = Storefront
    @get:JvmName("get_straighten") inline val straighten: ImageVector get() = Straighten
    @get:JvmName("get_swapHoriz") inline val swapHoriz: ImageVector get() = SwapHoriz
    @get:JvmName("get_swapVert") inline val swapVert: ImageVector get() = SwapVert
    @get:JvmName("get_sync") inline val sync: ImageVector get() = Sync
    @get:JvmName("get_syncAlt") inline val syncAlt: ImageVector get() = SyncAlt
    @get:JvmName("get_systemUpdate") inline val systemUpdate: ImageVector get() = SystemUpdate
    @get:JvmName("get_tablet") inline val tablet: ImageVector get() = Tablet
    @get:JvmName("get_tag") inline val tag: ImageVector get() = Tag
    @get:JvmName("get_taskAlt") inline val taskAlt: ImageVector get() = TaskAlt
    @get:JvmName("get_telegram") inline val telegram: ImageVector get() = Telegram
    @get:JvmName("get_textFields") inline val textFields: ImageVector get() = TextFields
    @get:JvmName("get_trendingDown") inline val trendingDown: ImageVector get() = TrendingDown
    @get:JvmName("get_trendingUp") inline val trendingUp: ImageVector get() = TrendingUp
    @get:JvmName("get_tune") inline val tune: ImageVector get() = Tune
    @get:JvmName("get_undo") inline val undo: ImageVector get() = Undo
    @get:JvmName("get_update") inline val update: ImageVector get() = Update
    @get:JvmName("get_verified") inline val verified: ImageVector get() = Verified
    @get:JvmName("get_visibility") inline val visibility: ImageVector get() = Visibility
    @get:JvmName("get_visibilityOff") inline val visibilityOff: ImageVector get() = VisibilityOff
    @get:JvmName("get_warehouse") inline val warehouse: ImageVector get() = Warehouse
    @get:JvmName("get_warning") inline val warning: ImageVector get() = Warning
    @get:JvmName("get_waterDrop") inline val waterDrop: ImageVector get() = WaterDrop
    @get:JvmName("get_whatsApp") inline val whatsApp: ImageVector get() = WhatsApp
    @get:JvmName("get_widgets") inline val widgets: ImageVector get() = Widgets
    /**
     * The camelCase block runs in alphabetical order from accessTime to work, which makes a
     * missing alias easy to spot. A second declaration of the same name would not compile.
     */
    @get:JvmName("get_work") inline val work: ImageVector get() = Work

    // --- Otros nombres que usan las pantallas ---
    inline val Building2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Domain
    /**
     * Clear reads its own top-level icon and has no lowercase twin, so it has no JvmName. It is
     * not an alias of Close or x.
     */
    inline val Clear: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Clear
    /**
     * Copy returns the member ContentCopy. It is renamed to get_Copy because the lowercase copy
     * further down would otherwise also compile to getCopy.
     */
    @get:JvmName("get_Copy") inline val Copy: ImageVector get() = ContentCopy
    /**
     * Delete reads the top-level Delete, and delete further down returns this member. Both carry a
     * JvmName because both would otherwise compile to getDelete.
     */
    @get:JvmName("get_Delete") inline val Delete: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Delete
    inline val Expandir: ImageVector get() = ExpandMore
    inline val FilledStore: ImageVector get() = Store
    inline val IconoColapsar: ImageVector get() = ExpandLess
    inline val MarketSocialEmail: ImageVector get() = Email
    inline val PhotoLibrary: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhotoLibrary
    /**
     * Regularizar reads the top-level PublishedWithChanges. A search for that icon name finds this
     * alias only through its getter body, not through its name.
     */
    inline val Regularizar: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PublishedWithChanges
    /**
     * SmsOutlined and chat read separate top-level icons, SmsOutlined and Chat, and
     * ChatBubbleOutline is a third.
     */
    inline val SmsOutlined: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SmsOutlined
    inline val accept: ImageVector get() = Check
    inline val anularMovimiento: ImageVector get() = Block
    /**
     * arrowDropDown, arrowLeft and arrowRight read top-level icons directly and have no PascalCase
     * member in this object. Nothing else compiles to the same getter name, so none of them needs
     * a JvmName.
     */
    inline val arrowDropDown: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowDropDown
    inline val arrowLeft: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowLeft
    inline val arrowRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowRight
    inline val back: ImageVector get() = ArrowBack
    inline val cart: ImageVector get() = ShoppingCart
    inline val cashBox: ImageVector get() = PointOfSale
    /**
     * catalog reads the top-level MenuBook. No member of that name exists here, so MenuBook is
     * reachable through this object only as catalog.
     */
    inline val catalog: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MenuBook
    inline val chat: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Chat
    inline val chevronDown: ImageVector get() = ExpandMore
    /**
     * cloudDownload and cloudUpload read their own top-level icons. They do not go through Cloud
     * or through download and upload below.
     */
    inline val cloudDownload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CloudDownload
    inline val cloudUpload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CloudUpload
    @get:JvmName("get_copy") inline val copy: ImageVector get() = ContentCopy
    @get:JvmName("get_delete") inline val delete: ImageVector get() = Delete
    inline val delivery: ImageVector get() = LocalShipping
    /**
     * done reads the top-level Done. That is separate from Check, the target of accept and check,
     * and from DoneAll.
     */
    inline val done: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Done
    /**
     * download and upload read the top-level Download and Upload. These are separate from
     * FileDownload and FileUpload, which keep their own aliases, fileDownload and fileUpload.
     */
    inline val download: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Download
    inline val editNote: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EditNote
    /**
     * elementos reads the top-level ViewList, which has no other name in this object.
     */
    inline val elementos: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ViewList
    /**
     * error has no JvmName because no member named Error exists here, so its default getter
     * getError does not clash with anything in the object.
     */
    inline val error: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Error
    inline val eye: ImageVector get() = Visibility
    /**
     * filePlus reads the top-level NoteAdd, which has no other name here.
     */
    inline val filePlus: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NoteAdd
    inline val folderOpen: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FolderOpen
    inline val idCard: ImageVector get() = Badge
    inline val infoOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.InfoOutline
    inline val list: ImageVector get() = FormatListBulleted
    inline val minus: ImageVector get() = Remove
    inline val navigation: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Navigation
    inline val open: ImageVector get() = OpenInNew
    inline val openInFull: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.OpenInFull
    /**
     * package is a hard keyword in Kotlin and cannot name a property without backticks, so this
     * alias carries a trailing underscore. Like products, it returns Inventory2.
     */
    inline val package_: ImageVector get() = Inventory2
    /**
     * page reads the top-level Article, which has no other name here. Description, reached through
     * description and DocumentText(), is a separate icon.
     */
    inline val page: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Article
    inline val pageSize: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatListNumbered
    inline val paymentsOutlined: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PaymentsOutlined
    inline val products: ImageVector get() = Inventory2
    inline val restaurant: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Restaurant
    inline val smartphone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Smartphone
    /**
     * transparent reads the top-level FormatColorReset, and this is the only name under which that
     * icon is reached through this object.
     */
    inline val transparent: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatColorReset
    inline val tv: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tv
    inline val unidad: ImageVector get() = Straighten
    inline val upload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Upload
    inline val wifi: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Wifi
    inline val x: ImageVector get() = Close
    /**
     * DocumentText is a plain function rather than an inline property, so callers write
     * AppIcons.DocumentText() and get the same icon as description and Description. Because it is
     * not inline, it compiles to a real method, and the inline Description getter is expanded into
     * that method's body.
     */
    fun DocumentText(): ImageVector = Description
}
