-- one well (41) with header, survey turning up at the end, time-depth pairs, an interpretation whose line of
-- correlation has a hiatus at 1500 m, and a gamma-ray curve
INSERT INTO wells (well_id, well_name, well_code, type, units, operator, spud_date, lat_dec, long_dec, epsg,
    depth_datum, rt_elev, water_depth, td)
    VALUES (41, 'Alpha-1', 'A1', 'W', 'F', 'North Oil', DATE '2001-02-03', 57.55, -1.25, NULL,
    'SEA_LEVEL', 25, 100, 3000);
INSERT INTO devsurvey (well_id, plan, md, tvd, vs) VALUES
    (41, FALSE, 0, 0, 0), (41, FALSE, 1000, 1000, 0), (41, FALSE, 2000, 1800, 600), (41, FALSE, 3000, 1700, 1500);
INSERT INTO timedepth VALUES (41, 0, 0), (41, 1000, 1000), (41, 2000, 1600);
INSERT INTO interp VALUES (1, 'Final');
INSERT INTO well_interp VALUES (41, 1);
INSERT INTO loc_node VALUES (41, 1, 500, 10, 1), (41, 1, 1500, 40, 1), (41, 1, 1500, 30, 1), (41, 1, 2500, 50, 1);
INSERT INTO curve VALUES (5, 41, 'GR');
INSERT INTO curve_val VALUES (5, 110, 60), (5, 100, 50);
