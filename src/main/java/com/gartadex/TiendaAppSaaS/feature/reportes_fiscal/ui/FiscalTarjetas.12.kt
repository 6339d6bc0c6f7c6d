package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui
