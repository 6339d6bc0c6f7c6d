package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Medidas de layout del sistema de diseño.
object Dimens {
    /**
     * The spacing scale climbs in 4dp steps (4, 8, 12, 16). Keep that order, because some sidebar
     * measures subtract from or add to these values.
     */
    val spaceSmall: Dp = 4.dp
    /**
     * Sidebar sizes are built from this value, so changing it moves them. The rail icon start uses
     * it twice: (64 - 2 × 8 - 20) / 2 = 14dp. The submenu indent adds it to iconSize: 20 + 8 =
     * 28dp.
     */
    @get:JvmName("get_spaceMedium") val spaceMedium: Dp = 8.dp
    @get:JvmName("get_spaceLarge") val spaceLarge: Dp = 12.dp
    /**
     * sidebarItemPadding subtracts the 3dp selection bar from this value (16 - 3 = 13dp). Bar plus
     * padding then spans 16dp, so a selected row's content sits where an unselected one's would.
     */
    @get:JvmName("get_spaceExtraLarge") val spaceExtraLarge: Dp = 16.dp

    // --- Controles ---
    // Altura mínima tocable de los controles.
    val minimumInteractiveSize: Dp = 32.dp
    // Relleno interior común a los controles segmentados.
    val segmentedControlPadding: Dp = 2.dp

    // --- Breakpoints responsivos ---
    // Anchura desde la que la cabecera de Balance se reparte en una fila.
    val financialHeaderBreakpoint: Dp = 960.dp
    // Anchura desde la que una tarjeta de Balance muestra la comparación.
    val financialHeaderCompareBreakpoint: Dp = 1100.dp
    // Anchura desde la que los paneles desglosados de Balance pasan a dos columnas.
    val financialPanelColumnsBreakpoint: Dp = 720.dp
    // Altura de la barra de posición de Balance.
    val financialPositionBarHeight: Dp = 14.dp
    // Anchura desde la que una sección de reportes reparte panel y gráfica en dos
    // columnas (si no cabe, se apilan).
    @get:JvmName("get_reportColumnsBreakpoint") val reportColumnsBreakpoint: Dp = 960.dp
    // Alto de las barras de medida de los reportes.
    val reportMeterHeight: Dp = 16.dp
    val reportHeroIconBox: Dp = 46.dp
    // Gráfica circular de los reportes.
    val reportDonutSize: Dp = 160.dp
    val reportDonutStroke: Dp = 24.dp
    // Columna del lugar (#) en las filas ranqueadas de los reportes.
    val reportRankWidth: Dp = 24.dp
    // Alto de la barra de composición apilada de los reportes.
    val reportStackedBarHeight: Dp = 14.dp
    // Alto de la dispersión de Margen por producto.
    val reportScatterHeight: Dp = 300.dp
    // Radio del punto de la dispersión: mínimo y máximo.
    val reportBubbleMinRadius: Dp = 7.dp
    val reportBubbleMaxRadius: Dp = 22.dp
    // Ancho de las etiquetas de cuadrante de la dispersión.
    val reportQuadrantLabelWidth: Dp = 140.dp
    // Ancho del diálogo «Ver todo» de los reportes.
    val reportDetailDialogWidth: Dp = 720.dp
    // Alto máximo de la lista del diálogo; más allá, se desplaza.
    val reportDetailListMaxHeight: Dp = 460.dp
    // Ficha de operación: avatar.
    val fichaAvatarSize: Dp = 52.dp
    // Columna de los montos de la ficha de operación.
    val fichaNumberColumnWidth: Dp = 84.dp
    // Miniatura de la imagen del catálogo de productos.
    val productoMiniaturaSize: Dp = 36.dp
    // Columna de la miniatura: caja de la imagen más su separación al nombre.
    val productoMiniaturaColumnWidth: Dp = 52.dp
    // Anchura mínima de cada celda del catálogo en modo cuadrícula; las columnas salen de
    // ahí al ancho disponible.
    val productoGridMinCellWidth: Dp = 160.dp
    // Alto de cada celda de la cuadrícula de producto.
    val productoGridCardHeight: Dp = 210.dp
    // Anchura mínima de cada tarjeta del panel de productos del POS.
    val posProductoCardMinWidth: Dp = 150.dp
    // Alto de cada tarjeta del panel de productos del POS.
    val posProductoCardHeight: Dp = 200.dp
    // Anchura del panel del carrito del POS.
    val posCarritoWidth: Dp = 400.dp
    // Miniatura de producto en la línea del carrito del POS.
    val posLineaThumb: Dp = 52.dp
    // Anchura de los selectores del POS.
    val posSelectorWidth: Dp = 432.dp
    // Alto del diálogo POS de descuento.
    val posDescuentoAlto: Dp = 600.dp
    // Altura del área de foto en el panel del catálogo de productos.
    val productoPanelFotoHeight: Dp = 180.dp
    // Anchura de cada tarjeta de presentación en el catálogo de productos.
    val productoPresentacionCardWidth: Dp = 240.dp
    // Alto mínimo de cada tarjeta de presentación en el catálogo de productos.
    val productoPresentacionCardMinHeight: Dp = 120.dp
    // Anchura desde la que la ficha de producto alinea Detalles e Historial lado a lado.
    val productoDetallesDosColumnas: Dp = 880.dp
    // Columna de fecha de la tabla de historial de la ficha de producto.
    val productoHistorialFechaWidth: Dp = 64.dp
    // Anchura del panel de detalles de la ficha de producto.
    val productoDetalleInfoWidth: Dp = 400.dp
    // Anchura máxima del visor de imagen de la ficha de producto.
    val productoVisorWidth: Dp = 960.dp
    // Anchura desde la que la ficha de producto reparte su contenido en tres columnas.
    val productoDetalleTresColumnas: Dp = 1000.dp
    // Alto compacto de la foto de la ficha de producto.
    val productoFichaFotoCompacta: Dp = 160.dp
    // Peso de la columna de la foto en la ficha de producto.
    const val productoFichaPeso = 0.8f
    // Anchura mínima de la fila de identidad del producto.
    val productoIdentidadFilaMinWidth: Dp = 460.dp
    // Columna Fecha en la tabla de ventas.
    val ventasFechaColumnWidth: Dp = 92.dp
    // Columna del día de la semana.
    val ventasDiaColumnWidth: Dp = 40.dp
    // Anchura de las etiquetas de la ficha de venta.
    val ventasInfoLabelWidth: Dp = 130.dp
    // Anchura del buscador de la pantalla de ventas.
    val ventasSearchWidth: Dp = 360.dp
    // --- Comprobante de venta (ticket) ---
    // Alto y ancho de cada diente del borde del ticket.
    val ticketZigzagHeight: Dp = 12.dp
    val ticketZigzagWidth: Dp = 16.dp
    // Sombra del ticket: tamaño y desplazamiento.
    val ticketShadow: Dp = 4.dp
    val ticketShadowPos: Dp = 1.5.dp
    // Relleno interior del cuerpo del ticket.
    val ticketPaddingHorizontal: Dp = 24.dp
    val ticketPaddingVertical: Dp = 12.dp

    // Rango de anchura del panel de detalle de ventas.
    @get:JvmName("get_ventasDetalleMinWidth") val ventasDetalleMinWidth: Dp = 420.dp
    /**
     * This must stay at or above ventasDetalleMinWidth (420dp) for the width range to hold any
     * value. Today it allows 140dp of play.
     */
    @get:JvmName("get_ventasDetalleMaxWidth") val ventasDetalleMaxWidth: Dp = 560.dp
    // Anchura máxima del formulario de una compra.
    val compraFormMaxWidth: Dp = 760.dp
    // Icono de las etiquetas de la ficha de venta.
    val ventaInfoIconSize: Dp = 16.dp
    /**
     * This is 4dp taller than minimumInteractiveSize and matches buttonHeight, so buttons and
     * other controls line up in the same row.
     */
    @get:JvmName("get_controlHeight") val controlHeight: Dp = 36.dp
    val buttonHeight: Dp = 36.dp
    /**
     * This equals minimumInteractiveSize (32dp), the smallest control height set above. A lower
     * value would put text buttons below that minimum. Half of that same 32dp also sets
     * sidebarHandleOverflow (16dp).
     */
    val textButtonHeight: Dp = 32.dp
    val buttonMinWidth: Dp = 64.dp
    val buttonHorizontalPadding: Dp = 16.dp
    val textButtonHorizontalPadding: Dp = 12.dp
    @get:JvmName("get_borderWidth") val borderWidth: Dp = 1.dp
    /**
     * The focus border is twice the resting borderWidth (2dp vs 1dp), which makes focus visible
     * without a colour change alone.
     */
    val focusBorderWidth: Dp = 2.dp
    // --- Iconos ---
    @get:JvmName("get_iconSize") val iconSize: Dp = 20.dp
    // Ancho del tablón de notas cuando está plegado.
    val tablonNotasPlegadoWidth: Dp = 48.dp

    @get:JvmName("get_smallIconSize") val smallIconSize: Dp = 18.dp
    // --- Progreso ---
    // Tamaño de los indicadores de carga inline.
    val progressSize: Dp = 24.dp
    @get:JvmName("get_progressStroke") val progressStroke: Dp = 2.dp

    // --- Elevación ---
    val cardElevation: Dp = 1.dp
    val darkCardElevation: Dp = 2.dp

    // Ancho del panel lateral desplegado.
    val sidebarWidth: Dp = 240.dp

    // Ancho del rail compacto visible cuando el sidebar está colapsado.
    val sidebarRailWidth: Dp = 64.dp

    // --- Sidebar colapsable ---
    // Tamaño del círculo del handle de colapso.
    val sidebarHandleVisualSize: Dp = 24.dp

    // Cuánto sobresale el handle.
    val sidebarHandleOverflow: Dp = minimumInteractiveSize / 2

    // Altura de la fila de cabecera dentro del drawer.
    val sidebarHeaderHeight: Dp = 48.dp

    // Altura de cada fila de ítem del drawer.
    val sidebarItemHeight: Dp = 36.dp

    // Sangría del contenido de una fila de submenú del drawer:
    // iconSize de ancho más spaceMedium de hueco.
    val sidebarSubmenuIndent: Dp = iconSize + spaceMedium

    // Posición del icono dentro del rail al centrarlo horizontalmente.
    val sidebarRailIconStart: Dp = (sidebarRailWidth - spaceMedium * 2 - iconSize) / 2

    // Altura de una fila de título de sección en el sidebar.
    val sidebarSectionTitleHeight: Dp = 36.dp

    // Ancho de la barra de selección de la fila activa del sidebar.
    val sidebarSelectionWidth: Dp = 3.dp

    // Sangría del contenido de una fila principal del drawer: spaceExtraLarge menos
    // el ancho de la barra de selección.
    val sidebarItemPadding: Dp = spaceExtraLarge - sidebarSelectionWidth

    // Anchura máxima del formulario de autenticación (login).
    val formWidth: Dp = 440.dp

    // --- Login: composición del layout en dos paneles ---
    // Anchura desde la que la pantalla de login separa la identidad del acceso.
    val loginSplitBreakpoint: Dp = 960.dp
    // Proporción del panel de marca frente al del formulario.
    const val loginBrandPanelWeight = 0.65f
    /**
     * Together with loginBrandPanelWeight the two weights sum to 1 (0.65 + 0.35), so each reads
     * directly as its share of the width. Change both together to keep that.
     */
    const val loginFormPanelWeight = 0.35f
    // Relleno interior de ambos paneles.
    val loginPanelPadding: Dp = 32.dp
    // Tamaño del logo de marca dentro de su panel.
    val loginBrandLogoSize: Dp = 120.dp

    // Anchura de los diálogos principales.
    val dialogWidth: Dp = 480.dp

    // Relleno general del contenido de los diálogos principales.
    @get:JvmName("get_dialogContentPadding") val dialogContentPadding: Dp = 24.dp

    // Tamaño del avatar circular de empresa.
    val companyAvatarSize: Dp = 40.dp

    /**
     * This is 80dp wider than dialogWidth (560 vs 480), and it matches ventasDetalleMaxWidth.
     */
    val largeDialogWidth: Dp = 560.dp
    // Límite de alto de los diálogos grandes: el contenido desplazable necesita una
    // altura acotada para poder hacer scroll.
    @get:JvmName("get_dialogMaxHeight") val dialogMaxHeight: Dp = 600.dp

    // --- StateView / Illustration ---
    // Ancho máximo del contenido de los layouts de estado (error, vacío, sin permiso,
    // cargando).
    val stateContentWidth: Dp = 480.dp
    val stateIconSize: Dp = 48.dp
    // Tamaño del área de la ilustración en los estados especiales.
    val stateIllustrationSize: Dp = 180.dp

    // --- Skeletons y placeholders de carga ---
    // Grosor de las líneas del skeleton.
    val skeletonLineHeight: Dp = 14.dp
    // Bloque gris de valor.
    val skeletonBlockHeight: Dp = 60.dp
    // Alto de cada fila de la tabla skeleton.
    val skeletonTablaFilaHeight: Dp = 45.dp
    // Círculo del avatar del skeleton.
    val skeletonAvatarSize: Dp = 32.dp

    // --- Charts ---
    // Alto del área de los charts.
    val chartHeight: Dp = 220.dp
    // Alto del área del eje de los charts.
    val chartAxisHeight: Dp = 28.dp
    // Alto de la barra apilada horizontal.
    val chartStackHeight: Dp = 32.dp
    // Alto de las filas de barras horizontales.
    val chartRowHeight: Dp = 36.dp
    // Ancho máximo del tooltip de los charts.
    val chartTooltipWidth: Dp = 320.dp
    // Lado del punto de color de cada entrada de la leyenda.
    val chartLegendSize: Dp = 10.dp

    // --- Alias: otros nombres con los que las pantallas piden las mismas medidas ---
    @get:JvmName("get_spaceXSmall") val spaceXSmall: Dp = 2.dp
    @get:JvmName("get_SpaceXSmall") val SpaceXSmall: Dp get() = spaceXSmall
    @get:JvmName("get_SpaceExtraSmall") val SpaceExtraSmall: Dp get() = spaceXSmall
    @get:JvmName("get_spaceExtraSmall") val spaceExtraSmall: Dp get() = spaceXSmall
    val spaceTiny: Dp get() = spaceXSmall
    val spaceXs: Dp get() = spaceXSmall
    val spaceXS2: Dp get() = spaceXSmall
    val space2xs: Dp get() = spaceXSmall
    val xxs: Dp get() = spaceXSmall
    @get:JvmName("get_SpaceSmall") val SpaceSmall: Dp get() = spaceSmall
    val spacingSm: Dp get() = spaceSmall
    val paddingSmall: Dp get() = spaceSmall
    @get:JvmName("get_SpaceMedium") val SpaceMedium: Dp get() = spaceMedium
    val spacingMd: Dp get() = spaceMedium
    val paddingMedium: Dp get() = spaceMedium
    val md: Dp get() = spaceMedium
    @get:JvmName("get_SpaceLarge") val SpaceLarge: Dp get() = spaceLarge
    @get:JvmName("get_SpaceExtraLarge") val SpaceExtraLarge: Dp get() = spaceExtraLarge
    val spaceXLarge: Dp get() = spaceExtraLarge
    val cardPadding: Dp get() = spaceExtraLarge
    @get:JvmName("get_screenPadding") val screenPadding: Dp get() = spaceExtraLarge
    @get:JvmName("get_ScreenPadding") val ScreenPadding: Dp get() = spaceExtraLarge
    val screenContentPadding: Dp get() = spaceExtraLarge
    val pageMargin: Dp get() = spaceExtraLarge
    val space24: Dp = 24.dp
    val sidebarPaddingH: Dp get() = spaceMedium
    @get:JvmName("get_SmallIconSize") val SmallIconSize: Dp get() = smallIconSize
    @get:JvmName("get_iconSmall") val iconSmall: Dp get() = smallIconSize
    @get:JvmName("get_IconSmall") val IconSmall: Dp get() = smallIconSize
    val iconSizeSmall: Dp get() = smallIconSize
    val iconSizeSm: Dp get() = smallIconSize
    @get:JvmName("get_IconSize") val IconSize: Dp get() = iconSize
    val iconMedium: Dp get() = iconSize
    val iconSizeMedium: Dp get() = iconSize
    val mediumIconSize: Dp get() = iconSize
    @get:JvmName("get_ProgressStroke") val ProgressStroke: Dp get() = progressStroke
    @get:JvmName("get_DialogContentPadding") val DialogContentPadding: Dp get() = dialogContentPadding
    @get:JvmName("get_DialogMaxHeight") val DialogMaxHeight: Dp get() = dialogMaxHeight
    @get:JvmName("get_ControlHeight") val ControlHeight: Dp get() = controlHeight
    @get:JvmName("get_BorderWidth") val BorderWidth: Dp get() = borderWidth
    val borderWidthDefault: Dp get() = borderWidth
    val borderWidthSelected: Dp get() = focusBorderWidth
    val touchTarget: Dp get() = minimumInteractiveSize
    @get:JvmName("get_ReportColumnsBreakpoint") val ReportColumnsBreakpoint: Dp get() = reportColumnsBreakpoint
    @get:JvmName("get_VentasDetalleMinWidth") val VentasDetalleMinWidth: Dp get() = ventasDetalleMinWidth
    @get:JvmName("get_VentasDetalleMaxWidth") val VentasDetalleMaxWidth: Dp get() = ventasDetalleMaxWidth
    val radiusSmall: Dp = 4.dp
    val appCardRadius: Dp = 6.dp
    @get:JvmName("get_CornerRadiusMedium") val CornerRadiusMedium: Dp get() = appCardRadius
    @get:JvmName("get_cornerRadiusMedium") val cornerRadiusMedium: Dp get() = appCardRadius
    val avatarSmall: Dp get() = skeletonAvatarSize
    val space: Dp get() = spaceLarge
    val compactSpacing: Dp get() = spaceSmall
    val paddingExtraSmall: Dp get() = spaceSmall
    val innerSpacing: Dp get() = spaceSmall
    val itemGap: Dp get() = spaceMedium
    val textFieldSpacing: Dp get() = spaceMedium
    val paddingItem: Dp get() = spaceMedium
    val spaceCellVertical: Dp get() = spaceMedium
    val paddingMediumLarge: Dp get() = spaceLarge
    val paddingCard: Dp get() = spaceExtraLarge
    val spaceXxlarge: Dp = 24.dp
    val iconXs: Dp = 14.dp
    val iconMd: Dp get() = iconSize
    val iconSizeSemantic: Dp get() = iconSize
    val iconSizeUtility: Dp get() = smallIconSize
    val specIconHint: Dp get() = smallIconSize
    val iconSizeLarge: Dp = 24.dp
    val iconSizeLg: Dp get() = iconSizeLarge
    val iconXLarge: Dp = 32.dp
    val iconHero: Dp get() = stateIconSize
    val imagenSelectorColor: Dp get() = progressSize
    val touchTargetSmall: Dp get() = minimumInteractiveSize
    val specTouchTarget: Dp get() = minimumInteractiveSize
    val buttonHeightSmall: Dp get() = textButtonHeight
    val borderWidthInput: Dp get() = borderWidth
    val strokeThin: Dp get() = borderWidth
    val dividerThickness: Dp get() = borderWidth
    val focusRing: Dp get() = focusBorderWidth
    val CardElevationLow: Dp get() = cardElevation
    val cardRadius: Dp get() = appCardRadius
    val radiusLg: Dp = 8.dp
    val radiusPill: Dp = 50.dp
    val chartHeightLarge: Dp = 320.dp
    val transferenciaCantidadFieldWidth: Dp = 120.dp
    val ShapeLarge: RoundedCornerShape = RoundedCornerShape(8.dp)
    val shapeMd: RoundedCornerShape = RoundedCornerShape(6.dp)
    /** Duración media de animación, en milisegundos. */
    val animMedium: Int = 300
}
