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
     * Each entry is an inline getter with no backing field, so a read is compiled into the caller
     * as a direct read of the top-level icon, and the object itself stores nothing. Because these
     * getters are public and inline, every top-level icon they point to must stay public. An
     * inline member of a public API cannot reference a less visible declaration.
     */
    inline val ArrowBack: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowBack
    /**
     * Every entry has the same type, ImageVector, so pointing one at the wrong icon still
     * compiles. Only the matching name on both sides keeps each property tied to the right icon.
     */
    inline val ArrowDownward: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowDownward
    inline val ArrowUpward: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ArrowUpward
    inline val ChevronRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChevronRight
    inline val ChevronLeft: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChevronLeft
    inline val ExpandMore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ExpandMore
    inline val ExpandLess: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ExpandLess
    inline val RotateRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RotateRight
    inline val MoreVert: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MoreVert

    // --- Acciones genéricas ---
    inline val Add: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Add
    /**
     * The name on the right must match the top-level declaration exactly. If a top-level icon is
     * renamed, every matching line here breaks at compile time instead of silently falling back to
     * another icon.
     */
    inline val Remove: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Remove
    inline val Edit: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Edit
    inline val DeleteForever: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DeleteForever
    inline val DeleteOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DeleteOutline
    inline val PersonRemove: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonRemove
    inline val SwitchAccount: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwitchAccount
    inline val Close: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Close
    inline val Cancel: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cancel
    inline val Check: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Check
    inline val Search: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Search
    inline val FilterList: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FilterList
    inline val Undo: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Undo
    inline val MoneyOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MoneyOff
    inline val Restore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Restore
    inline val OpenInNew: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.OpenInNew
    inline val Info: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Info
    inline val ErrorOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ErrorOutline
    inline val Warning: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Warning
    inline val HelpOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.HelpOutline
    inline val Refresh: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Refresh
    inline val Update: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Update
    inline val SystemUpdate: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SystemUpdate
    inline val Person: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Person
    inline val PersonAdd: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonAdd
    inline val Visibility: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Visibility
    inline val VisibilityOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VisibilityOff
    inline val Payments: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Payments
    inline val TrendingUp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TrendingUp
    inline val TrendingDown: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TrendingDown
    inline val ShowChart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShowChart
    inline val Star: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Star
    /**
     * Star and StarFilled point to two separate top-level icons. Swapping them type-checks, so the
     * difference shows only on screen.
     */
    inline val StarFilled: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.StarFilled

    // --- Compartir / Exportar / Impresión ---
    inline val Share: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Share
    inline val WhatsApp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WhatsApp
    inline val Telegram: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Telegram
    inline val Print: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Print
    inline val FileDownload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FileDownload
    inline val FileUpload: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FileUpload
    inline val PictureAsPdf: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PictureAsPdf

    // --- Conectividad / Cuentas por cobrar ---
    inline val CloudOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CloudOff
    inline val AccountBalanceWallet: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountBalanceWallet
    inline val AccountBalance: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountBalance
    inline val LocalOffer: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalOffer

    // --- Negocio / Clientes ---
    inline val Receipt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Receipt
    inline val Store: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Store
    inline val ManageAccounts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ManageAccounts
    inline val AttachMoney: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AttachMoney
    inline val Savings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Savings
    inline val Label: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Label
    inline val SearchOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SearchOff

    // --- Contactos ---
    inline val Contacts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Contacts
    inline val DirectionsWalk: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DirectionsWalk
    inline val DateRange: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DateRange
    inline val Repeat: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Repeat

    // --- Producto / Catálogo ---
    inline val ImageNotSupported: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ImageNotSupported
    inline val Category: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Category
    inline val Layers: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Layers
    inline val Straighten: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Straighten
    inline val Tune: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tune
    inline val LocalShipping: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalShipping

    // --- Navegación extra ---
    inline val Percent: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Percent
    inline val Widgets: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Widgets
    inline val Description: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Description
    /**
     * Inventory2 and Inventory further down are distinct top-level icons, not aliases of each
     * other. Merging or renaming either one changes what its callers draw.
     */
    inline val Inventory2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inventory2

    // --- Adaptive Theming ---
    inline val WbSunny: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WbSunny
    inline val WbTwilight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WbTwilight
    inline val NightsStay: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NightsStay
    inline val LightMode: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LightMode
    inline val PhoneAndroid: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhoneAndroid

    // --- Marca ---
    inline val MiTiendaLogo: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MiTiendaLogo

    // --- Sync / Conectividad ---
    inline val Cloud: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cloud

    // --- Progreso / Estado ---
    inline val Schedule: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Schedule
    inline val AccessTime: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccessTime
    inline val Sync: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Sync

    // --- Notificaciones / UI ---
    inline val CheckCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CheckCircle
    inline val Notifications: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Notifications
    inline val NotificationsNone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NotificationsNone
    inline val Folder: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Folder
    inline val Image: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Image

    // --- Auth / Roles ---
    inline val Lock: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Lock
    inline val LockOpen: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LockOpen
    inline val Logout: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Logout
    inline val Email: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Email
    inline val Phone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Phone
    inline val Business: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Business
    inline val AdminPanelSettings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AdminPanelSettings
    inline val Gavel: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Gavel

    // --- Sucursales / Ubicaciones ---
    inline val LocationOn: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocationOn
    inline val MyLocation: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.MyLocation
    inline val Storefront: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Storefront

    // --- Atajos de área ---
    inline val Assignment: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Assignment
    inline val Groups: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Groups
    inline val Inbox: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inbox
    inline val History: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.History
    inline val DonutLarge: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DonutLarge
    inline val SyncAlt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SyncAlt
    inline val Verified: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Verified

    /**
     * Keyboard is read from IconosMaterial instead of from this package. The object name in front
     * does the same job as the package prefix on the other lines, so the reference cannot resolve
     * back to this property. If this line is switched to the package form, a top-level Keyboard
     * has to exist here first.
     */
    inline val Keyboard: ImageVector get() = IconosMaterial.Keyboard
    inline val TaskAlt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TaskAlt
    /**
     * Scale also comes from IconosMaterial, so its shape follows that object and not the icons
     * declared beside the rest of this list.
     */
    inline val Scale: ImageVector get() = IconosMaterial.Scale
    /**
     * Link and LinkOff further down are separate icons. Reaching either one does not depend on the
     * other.
     */
    inline val Link: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Link
    inline val HourglassTop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.HourglassTop
    inline val EventAvailable: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EventAvailable
    inline val EventBusy: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EventBusy
    inline val CompareArrows: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CompareArrows
    inline val Compare: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Compare
    inline val ContentCopy: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContentCopy
    inline val ContentPaste: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContentPaste
    inline val PrivacyTip: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PrivacyTip
    inline val ShoppingBasket: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShoppingBasket
    inline val BarChart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.BarChart
    inline val Loyalty: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Loyalty
    inline val Warehouse: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Warehouse
    inline val PhotoCamera: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhotoCamera

    // --- Otros ---
    inline val StickyNote2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.StickyNote2
    inline val Sell: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Sell
    inline val QrCode2: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.QrCode2
    inline val Place: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Place
    inline val ChatBubbleOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ChatBubbleOutline
    inline val Block: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Block
    inline val CreditScore: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreditScore
    inline val ContactPhone: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ContactPhone
    inline val AlternateEmail: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AlternateEmail
    inline val SwapHoriz: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwapHoriz
    inline val Computer: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Computer
    /**
     * Group and Groups above are two separate top-level icons. The singular and plural names are
     * not interchangeable.
     */
    inline val Group: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Group
    inline val Badge: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Badge
    inline val CreditCard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreditCard
    inline val EmojiEvents: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.EmojiEvents
    inline val SwapVert: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.SwapVert
    inline val Bolt: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Bolt
    inline val WaterDrop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.WaterDrop
    inline val LocalFireDepartment: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LocalFireDepartment
    inline val Paid: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Paid
    inline val ScatterPlot: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ScatterPlot
    inline val Save: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Save
    inline val AssignmentReturn: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AssignmentReturn
    inline val AddCard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AddCard
    inline val Tag: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tag
    inline val Build: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Build
    inline val AutoAwesome: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AutoAwesome
    /**
     * CalendarMonth, CalendarToday and DateRange each resolve to their own top-level icon.
     * Choosing between them changes only the drawing, never behaviour.
     */
    inline val CalendarMonth: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CalendarMonth
    inline val Send: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Send
    inline val Cast: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cast
    inline val CastConnected: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CastConnected
    inline val LinkOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.LinkOff
    inline val NetworkCheck: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NetworkCheck
    inline val DesktopWindows: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DesktopWindows
    inline val RemoveCircleOutline: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RemoveCircleOutline
    inline val AccountCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AccountCircle
    inline val PersonOff: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PersonOff
    inline val CalendarToday: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CalendarToday
    inline val FactCheck: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FactCheck
    inline val Notes: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Notes
    inline val Dashboard: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Dashboard
    inline val Home: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Home
    inline val PointOfSale: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PointOfSale
    inline val ReceiptLong: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ReceiptLong
    inline val RequestQuote: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RequestQuote
    /**
     * Because the getter is inlined, a caller compiled in another module keeps the reference it
     * was built with until it is rebuilt. Retargeting an entry here takes effect there only after
     * that rebuild.
     */
    inline val Inventory: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Inventory
    inline val Settings: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Settings
    inline val CreateNewFolder: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CreateNewFolder
    inline val ImageSearch: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ImageSearch
    inline val Analytics: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Analytics
    inline val PlayCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PlayCircle
    inline val Bookmark: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Bookmark
    inline val FormatBold: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatBold
    inline val FormatAlignLeft: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignLeft
    inline val FormatAlignCenter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignCenter
    inline val FormatAlignRight: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatAlignRight
    inline val Dialpad: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Dialpad
    inline val Backspace: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Backspace
    inline val Crop: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Crop
    inline val FlipToFront: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FlipToFront
    inline val FlipToBack: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FlipToBack
    inline val Colorize: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Colorize
    inline val Flip: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Flip
    inline val FitScreen: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FitScreen
    inline val PhotoFilter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PhotoFilter
    inline val AspectRatio: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.AspectRatio
    inline val ShoppingCart: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShoppingCart
    inline val DoneAll: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.DoneAll
    inline val Campaign: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Campaign
    inline val NoAccounts: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NoAccounts
    inline val VolumeUp: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VolumeUp
    inline val ShortText: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.ShortText
    inline val Rule: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Rule
    inline val FormatListBulleted: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.FormatListBulleted
    inline val Palette: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Palette
    inline val TextFields: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.TextFields
    inline val CallSplit: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.CallSplit
    inline val RadioButtonUnchecked: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.RadioButtonUnchecked
    inline val Key: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Key
    inline val Cake: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Cake
    inline val Work: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Work
    inline val PauseCircle: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.PauseCircle
    inline val BusinessCenter: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.BusinessCenter
    inline val Tablet: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Tablet
    inline val Login: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Login
    inline val Shield: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.Shield
    inline val VerifiedUser: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.VerifiedUser
    inline val NewReleases: ImageVector get() = com.gartadex.TiendaAppSaaS.core.designsystem.icons.NewReleases
}
