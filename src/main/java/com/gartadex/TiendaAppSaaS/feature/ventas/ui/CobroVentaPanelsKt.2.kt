package com.gartadex.TiendaAppSaaS.feature.ventas.ui
