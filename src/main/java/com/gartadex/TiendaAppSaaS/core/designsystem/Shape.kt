package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/** Boton circular del toggle de sidebar. */
val SidebarToggleShape: RoundedCornerShape = CircleShape

/** Badge pill para contadores/tags: esquinas al 50 %. */
val BadgeShape: RoundedCornerShape = RoundedCornerShape(percent = 50)

/** Panel izquierdo del login: bordes derechos redondeados y el izquierdo recto. */
val LoginBrandPanelShape: RoundedCornerShape = RoundedCornerShape(
    topEnd = 32.dp,
    bottomEnd = 32.dp,
)

/** Formas base de Material 3, con bordes compactos. */
val AppShapes: Shapes = Shapes(
    extraSmall = RoundedCornerShape(2.dp),
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(6.dp),
    large = RoundedCornerShape(8.dp),
    extraLarge = RoundedCornerShape(8.dp),
)
