package com.gartadex.TiendaAppSaaS.core.designsystem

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
    val spaceMedium: Dp = 8.dp
    val spaceLarge: Dp = 12.dp
    /**
     * sidebarItemPadding subtracts the 3dp selection bar from this value (16 - 3 = 13dp). Bar plus
     * padding then spans 16dp, so a selected row's content sits where an unselected one's would.
     */
    val spaceExtraLarge: Dp = 16.dp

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
    val reportColumnsBreakpoint: Dp = 960.dp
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
    val ventasDetalleMinWidth: Dp = 420.dp
    /**
     * This must stay at or above ventasDetalleMinWidth (420dp) for the width range to hold any
     * value. Today it allows 140dp of play.
     */
    val ventasDetalleMaxWidth: Dp = 560.dp
    // Anchura máxima del formulario de una compra.
    val compraFormMaxWidth: Dp = 760.dp
    // Icono de las etiquetas de la ficha de venta.
    val ventaInfoIconSize: Dp = 16.dp
    /**
     * This is 4dp taller than minimumInteractiveSize and matches buttonHeight, so buttons and
     * other controls line up in the same row.
     */
    val controlHeight: Dp = 36.dp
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
    val borderWidth: Dp = 1.dp
    /**
     * The focus border is twice the resting borderWidth (2dp vs 1dp), which makes focus visible
     * without a colour change alone.
     */
    val focusBorderWidth: Dp = 2.dp
    // --- Iconos ---
    val iconSize: Dp = 20.dp
    // Ancho del tablón de notas cuando está plegado.
    val tablonNotasPlegadoWidth: Dp = 48.dp

    val smallIconSize: Dp = 18.dp
    // --- Progreso ---
    // Tamaño de los indicadores de carga inline.
    val progressSize: Dp = 24.dp
    val progressStroke: Dp = 2.dp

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
    val dialogContentPadding: Dp = 24.dp

    // Tamaño del avatar circular de empresa.
    val companyAvatarSize: Dp = 40.dp

    /**
     * This is 80dp wider than dialogWidth (560 vs 480), and it matches ventasDetalleMaxWidth.
     */
    val largeDialogWidth: Dp = 560.dp
    // Límite de alto de los diálogos grandes: el contenido desplazable necesita una
    // altura acotada para poder hacer scroll.
    val dialogMaxHeight: Dp = 600.dp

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
}
