-- two wells, a biozone scheme, a legacy chart over both wells and a legacy block template.
-- panel attributes: 0 type|1 well|2 discipline|3 interp|4 scheme|5|6 top|7 base|8 scale|9 units|10|11 title|12.. settings;
-- pseudo-panels 12 (header) and 13 (key) hold their settings from attribute 1
INSERT INTO wells (well_id, well_name, well_code, type, units) VALUES (41, 'Alpha-1', 'A1', 'W', 'F'), (42, 'Beta-2', 'B2', 'W', 'M');
INSERT INTO igd_scheme (sch_id, name, igd_type, disc) VALUES (5, 'Paly zones', 4, 'P');

INSERT INTO sbcharts VALUES (1, 'Legacy Alpha chart', 41);
INSERT INTO sbchpanl VALUES
    (1, 1, '12|60|1|1|1|0|1|1|1|0|1|0|TOP|Legacy header'),
    (1, 2, '13|LEFT|1|0'),
    (1, 3, '1|0|||||1000|3000|500|F||Depth|15'),
    (1, 4, '2|41|||||1000|3000|500|F||Samples|20'),
    (1, 5, '6|41||0|||1000|2800|500|F||Lithostratigraphy|25'),
    (1, 6, '2|42|||||1200|2500|500|M||Samples|20'),
    (1, 7, '6|42||0|||1200|2500|500|M||Lithostratigraphy|25'),
    (1, 8, '0|0|||||1200|2500|500|M||Gap|5');

INSERT INTO sbtemplt VALUES (3, 'Legacy zones template');
INSERT INTO sbpanels VALUES
    (3, 1, '1|0|||||0|5000|1000|M||Depth scale|15'),
    (3, 2, '9|0|P|0|5||0|5000|1000|M||Paly zones|30'),
    (3, 3, '9|0|P|0|99||0|5000|1000|M||Lost zones|30'),
    (3, 4, '10|0|||||0|5000|1000|M||Logs|40');
INSERT INTO sblogtrc VALUES (3, 4, 'GR|Gamma ray|API|0|150|0|1|1|0|0|0|');
